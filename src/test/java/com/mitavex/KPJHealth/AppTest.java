package com.mitavex.KPJHealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.mitavex.KPJHealth.HomeTabActivities.StarredItemsActivity;
import com.mitavex.KPJHealth.HttpRequest.MyHTTPRequest;
import com.mitavex.KPJHealth.Items.DoctorItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import standin.KPJServer;
import standin.Phone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone powered on with the app installed; helpers to run it as a user does. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
	protected KPJApplicationController kac;

	@Before
	public void powerOn() throws Exception {
		// Each test starts from a freshly booted phone and its application.
		kac = (KPJApplicationController) Phone.boot();
	}

	/** Launches the app and lets the splash sync with the server; the screen it opens next. */
	protected Intent launch() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = Phone.next(splash, 10000);
		assertNotNull("the splash opened no screen", next);
		// The loop waits until the health tip version is no longer 0: at most 500 rounds of 10,
		// about five seconds. It ends quietly if the sync never lands.
		for (int i = 0; i < 500 && kac.getHealthTipVersion() == 0; i++)
			Phone.settle(10); // the splash goes on after a second, synced or not
		return next;
	}

	/** The maps show their tutorial on the app's first run only. */
	protected void seenTheMapTutorial() {
		// Stored false under the key the maps read, so their tutorial does not show.
		kac.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
	}

	/** Answers the dialog shown with its positive button; the dialog's message. */
	protected static String confirm() throws InterruptedException {
		// Only the latest dialog is answered. An earlier one still open is left as it is.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.settle(20);
		return shadowOf(dialog).getMessage().toString();
	}

	/** Lets the app and the server work until the condition holds (ten seconds at most). */
	protected static void until(Callable<Boolean> done) throws Exception {
		// Runs out without failing. The caller's next assertion reports the condition that never
		// held.
		for (int i = 0; i < 1000 && !done.call(); i++)
			Phone.settle(10);
	}

	/** The message of the next dialog the app shows once the server has answered (not its progress dialog). */
	protected static String nextDialog(final AlertDialog before) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				// A progress dialog is an AlertDialog too, so it is skipped. The dialog passed in,
				// shown before the action, is skipped as well.
				return latest != before && !(latest instanceof ProgressDialog);
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected long count(String sql) {
		// The query must return one row. With no rows, DatabaseUtils throws.
		return DatabaseUtils.longForQuery(kac.getDB(), sql, null);
	}

	protected String text(String sql) {
		return DatabaseUtils.stringForQuery(kac.getDB(), sql, null);
	}

	protected Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected void register() {
		// Name, email and phone in the default preferences are what the app checks for a
		// registered user.
		PreferenceManager.getDefaultSharedPreferences(kac).edit().putString("name", "Ali").putString("email", "ali@example.com")
				.putString("phone", "0123456789").commit();
	}

	/** The doctor's details, opened as the doctor list opens them. */
	protected Activity details(int doctorId) throws Exception {
		return Phone.open(detailsIntent(doctorId));
	}

	protected Intent detailsIntent(int doctorId) {
		DoctorItem doctor = new DoctorItem();
		doctor.setDoctorsid(doctorId);
		// max() makes the query return one row even when no doctor has the id, so the fallback
		// name applies. Doctor 99 relies on this.
		doctor.setName(text("select ifnull(max(name), 'Dr. Nobody') from Doctor where doctorid=" + doctorId));
		doctor.setSpecialtyname(text("select ifnull(max(specialtyname), '') from Doctor where doctorid=" + doctorId));
		return new Intent(kac, StarredItemsActivity.MapFragmentActivity.class).putExtra("FindDoctors", doctor);
	}

	/** Picks the date in days from today with the date picker, and types the subject and message. */
	protected static void request(Activity details, int days, String subject, String message) throws InterruptedException {
		details.findViewById(R.id.datebutton).performClick();
		Phone.settle(20);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar date = Calendar.getInstance();
		// 0 days picks today, which the app rejects as not in the future.
		date.add(Calendar.DAY_OF_MONTH, days);
		// Calendar months count from 0, as the picker's do.
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.settle(20);
		((EditText) details.findViewById(R.id.editText3)).setText(subject);
		((EditText) details.findViewById(R.id.editText4)).setText(message);
	}

	/** A registered user's appointment request to the doctor, sent from the doctor's details; its number. */
	protected String requestAppointment(int doctorId, String subject) throws Exception {
		Activity details = details(doctorId);
		request(details, 7, subject, "Please call me");
		// Taken before sending, so that nextDialog waits for a newer dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		details.findViewById(R.id.sendbutton).performClick();
		nextDialog(before);
		// The subject picks the row, so subjects must differ within one test.
		return text("select request_randomno from AppointmentRequest where subject='" + subject + "'");
	}

	/** The hospital's back office answers a request on the stand-in server. */
	protected static void staff(String number, String status, String date, String time, String remarks) throws Exception {
		List<NameValuePair> answer = new ArrayList<NameValuePair>();
		answer.add(new BasicNameValuePair("request_randomno", number));
		answer.add(new BasicNameValuePair("appointment_status", status));
		answer.add(new BasicNameValuePair("appointment_date", date));
		answer.add(new BasicNameValuePair("appointment_time", time));
		answer.add(new BasicNameValuePair("appointment_remarks", remarks));
		MyHTTPRequest http = new MyHTTPRequest();
		// Posts straight to the local server's port, as the back office does, without going
		// through the app.
		String reply = http.convertStreamToString(http.post("http://localhost:" + KPJServer.PORT + "/staff/answerappointmentrequest/", answer));
		// On failure the server's reply is the message.
		assertTrue(reply, reply.contains("success"));
	}
}
