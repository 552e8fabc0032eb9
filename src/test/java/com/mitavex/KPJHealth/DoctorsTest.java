/*
 * Tests of the doctor finder and the doctor details: the list grouped by hospital or specialty and
 * its search, the appointment request with its checks and a server that does not answer, the date
 * picker across a rebuilt screen, and the starred flag. Each test first launches the app, so the
 * splash syncs the doctor rows the assertions count on.
 */
package com.mitavex.KPJHealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitavex.KPJHealth.HomeTabActivities.DoctorbyHospital;
import com.mitavex.KPJHealth.HomeTabActivities.HomeScreenActivity;
import com.mitavex.KPJHealth.HomeTabActivities.StarredItemsActivity;
import com.mitavex.KPJHealth.Items.DoctorItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: finding a doctor, the doctor's details and the appointment request. */
public class DoctorsTest extends AppTest {

	@Test
	public void theDoctorListGroupsByHospitalOrSpecialtySearchesAndOpensTheTappedDoctor() throws Exception {
		launch();
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.finddoctor).performClick();
		Phone.settle(100);
		// After the tap and a short settle, the finder is the fragment in the main container.
		DoctorbyHospital doctors = (DoctorbyHospital) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		ExpandableListView list = (ExpandableListView) doctors.getView().findViewById(android.R.id.list);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		assertEquals(3, groups.getGroupCount());
		assertEquals("KPJ Ampang Puteri Specialist Hospital", groups.getGroup(0));
		assertEquals("KPJ Damansara Specialist Hospital", groups.getGroup(1));
		assertEquals("Dr. Aminah Yusof", groups.getChild(1, 0));
		assertEquals("Dr. Siti Hajar", groups.getChild(1, 1));

		// This switches the grouping to specialty; the list gets a new adapter, so it is read
		// again.
		doctors.getView().findViewById(R.id.imageView3).performClick();
		groups = list.getExpandableListAdapter();
		assertEquals("Orthopaedics", groups.getGroup(1));
		assertEquals(2, groups.getChildrenCount(1));

		// The search is driven by calling the query listener directly; only matching doctors and
		// their groups remain, here one group with one child.
		doctors.onQueryTextChange("Siti");
		groups = list.getExpandableListAdapter();
		assertEquals(1, groups.getGroupCount());
		assertEquals("Dr. Siti Hajar", groups.getChild(0, 0));

		// Flat position 0 is the group header, so position 1 is the doctor under it.
		list.performItemClick(null, 1, 0);
		Intent details = started(main);
		assertEquals(StarredItemsActivity.MapFragmentActivity.class.getName(), details.getComponent().getClassName());
		// The details screen receives the tapped doctor as a serialized DoctorItem under
		// "FindDoctors".
		assertEquals(4, ((DoctorItem) details.getSerializableExtra("FindDoctors")).getDoctorsid());
	}

	@Test
	public void aRegisteredUsersAppointmentRequestIsStoredWithTheServersNumber() throws Exception {
		launch();
		register();
		Locale phone = Locale.getDefault();
		// The time chosen below must be stored the same way whatever the locale's am and pm
		// markers are.
		Locale.setDefault(new Locale("ms", "MY")); // a phone set to Malay: its am and pm are PG and PTG
		try {
			Activity details = details(1);
			assertEquals("Dr. Aminah Yusof", ((TextView) details.findViewById(R.id.doc_name)).getText().toString());
			assertEquals("Specialty: Cardiology", ((TextView) details.findViewById(R.id.doc_spec)).getText().toString());

			request(details, 7, "Chest pain", "Since Monday");
			((Spinner) details.findViewById(R.id.spinnertime)).setSelection(1);
			// Kept so nextDialog waits for a dialog newer than this one.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			details.findViewById(R.id.sendbutton).performClick();
			assertEquals("Thank you for making an appointment, we will get back to you shortly", nextDialog(before));
			AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
			// The request is stored only with the six-character number the server sent back.
			assertEquals(1, count("select count(*) from AppointmentRequest where doctorid=1 and subject='Chest pain' and length(request_randomno)=6"));
			// substr from character 12 skips the ten-character date and its separator; spinner
			// entry 1 is stored as 15:00:00, in 24-hour form.
			assertEquals("15:00:00", text("select substr(prefdatetime, 12) from AppointmentRequest"));
			// Closing the thank-you dialog also finishes the details screen.
			thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Phone.settle(20);
			assertEquals(true, details.isFinishing());
		} finally {
			// Restores the locale so later tests run with the phone's own.
			Locale.setDefault(phone);
		}
	}

	@Test
	public void theDatePickerShownWhenTheScreenIsRebuiltStillSetsTheDate() throws Exception {
		launch();
		register();
		ActivityController<StarredItemsActivity.MapFragmentActivity> controller =
				Robolectric.buildActivity(StarredItemsActivity.MapFragmentActivity.class, detailsIntent(1)).setup();
		controller.get().findViewById(R.id.datebutton).performClick();
		Phone.settle(20);
		// recreate destroys and rebuilds the activity while the picker is open; the picker shown
		// afterwards must still write into the new screen.
		controller.recreate(); // as a rotation does
		Phone.settle(20);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2027, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.settle(20);
		// Month 0 in updateDate is January, shown as 01 in day/month/year order.
		assertEquals("15/01/2027", ((TextView) controller.get().findViewById(R.id.txtPrefDate)).getText().toString());
	}

	/**
	 * The checks run in order: unregistered user, no date, today's date, empty subject, unknown
	 * doctor, then a server that does not answer; none of the refused requests is stored.
	 */
	@Test
	public void theRequestNeedsARegisteredUserAFutureDateASubjectAndAKnownDoctor() throws Exception {
		launch();
		Activity details = details(1);
		// Without a registered user the prompt shows as soon as the details open, before any send.
		assertEquals("Please Register to get an appointment", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.settle(20);
		assertEquals(HomeScreenActivity.RegisterFragmentActivity.class.getName(), started(details).getComponent().getClassName());

		register();
		details = details(1);
		details.findViewById(R.id.sendbutton).performClick();
		assertEquals("Please choose preferred date", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Zero days picks today, which is refused: the date must be after the current day.
		request(details, 0, "Chest pain", "Since Monday");
		details.findViewById(R.id.sendbutton).performClick();
		assertEquals("Please choose preferred date time must be greater than current day", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		request(details, 3, "", "Since Monday");
		details.findViewById(R.id.sendbutton).performClick();
		assertEquals("Please fill all details", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Doctor 99 has no row, so the intent carries the fallback name and the server's answer is
		// that the doctor is not found.
		details = details(99);
		request(details, 3, "Chest pain", "Since Monday");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		details.findViewById(R.id.sendbutton).performClick();
		assertEquals("Doctor not found", nextDialog(before));
		assertEquals(0, count("select count(*) from AppointmentRequest"));

		// the server does not answer
		Phone.serverDown();
		details = details(1);
		request(details, 3, "Chest pain", "Since Monday");
		before = ShadowAlertDialog.getLatestAlertDialog();
		details.findViewById(R.id.sendbutton).performClick();
		assertEquals("Failed to connect the server.", nextDialog(before));
		// After the failure the send button is enabled again, so the user can retry.
		assertEquals(true, details.findViewById(R.id.sendbutton).isEnabled());
		assertEquals(0, count("select count(*) from AppointmentRequest"));
	}

	@Test
	public void theStarAddsAndRemovesTheDoctorFromTheStarredItems() throws Exception {
		launch();
		register();
		Activity details = details(2);
		// Tapping the star asks first; confirm answers yes and returns the question shown.
		details.findViewById(R.id.star_img).performClick();
		assertEquals("Do you want to add to starred items ?", confirm());
		assertEquals("true", text("select isfavourite from Doctor where doctorid=2"));
		// The star's background now comes from the star_on drawable.
		assertEquals(R.drawable.star_on, shadowOf(details.findViewById(R.id.star_img).getBackground()).getCreatedFromResId());
		details.findViewById(R.id.star_img).performClick();
		// A starred doctor gets the removal question instead, and yes clears the flag.
		assertEquals("Already starred , Do you want to remove from starred items ?", confirm());
		assertEquals("false", text("select isfavourite from Doctor where doctorid=2"));
	}
}
