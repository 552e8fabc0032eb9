/*
 * End-to-end tests of appointment requests: each launches the app, registers a user, sends
 * requests from doctor details, then has the back office answer them through the server. The
 * checks read the local tables, the notification, the lists, the detail screens and the calendar
 * intent. The first test follows an approved request into an appointment; the second follows a
 * refused one and cancels an open one twice.
 */
package com.mitavex.KPJHealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavex.KPJHealth.HomeTabActivities.HomeScreenActivity;
import com.mitavex.KPJHealth.Items.AppointmentItem;
import com.mitavex.KPJHealth.Items.AppointmentRequestItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Instant;
import java.util.concurrent.Callable;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the server's answers, the lists of appointments and requests, cancelling, the calendar. */
public class AppointmentsTest extends AppTest {

	@Test
	public void anApprovedRequestBecomesAnAppointmentThatGoesToTheCalendar() throws Exception {
		launch();
		register();
		String number = requestAppointment(2, "Knee pain");
		// Status "A" approves the request; the given date, time and remarks become the
		// appointment's.
		staff(number, "A", "2026-12-24T02:30:00", "10:30 AM", "Bring your reports");

		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.appointments).performClick();
		// Opening the appointments tab makes the app fetch the server's answers; the wait ends
		// once the Appointment table has a row.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return count("select count(*) from Appointment") > 0;
			}
		});
		assertEquals("A", text("select request_status from AppointmentRequest"));
		assertEquals("Appointment with Dr. Lim Wei Ming|10:30 AM|Bring your reports|" + number,
				text("select appointmenttitle || '|' || appointmentTime || '|' || request_remarks || '|' || request_randomno from Appointment"));
		NotificationManager notifications = (NotificationManager) kac.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent opens = null;
		for (Notification notification : shadowOf(notifications).getAllNotifications())
			if ("New Appointment with".equals(shadowOf(notification).getContentTitle()))
				opens = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's intent points at the Appointment table and its row.
		assertEquals("Appointment", opens.getStringExtra("tableName"));
		// count returns the first column of the first row, so here it reads the single
		// appointment's id rather than a count.
		assertEquals(count("select appointmentid from Appointment"), opens.getIntExtra("itemId", 0));

		// the open screen's lists show the server's answer
		Fragment lists = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		ListView appointments = (ListView) lists.getView().findViewById(R.id.listView1);
		ListView requests = (ListView) lists.getView().findViewById(R.id.listView2);
		assertEquals("Appointment with Dr. Lim Wei Ming", ((AppointmentItem) appointments.getItemAtPosition(0)).getAppointmenttitle());
		// The only request became an appointment, so the request list holds just its placeholder
		// row.
		assertEquals("No Records Found", ((AppointmentRequestItem) requests.getItemAtPosition(0)).getUsersubject());

		appointments.performItemClick(null, 0, 0);
		Phone.settle(50);
		// Opening the appointment marks it viewed: the isView column now reads 1.
		assertEquals(1, count("select isView from Appointment"));
		Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// The first field shows only the date part of the server's appointment date.
		assertEquals("2026-12-24", ((TextView) detail.getView().findViewById(R.id.subjecttxt)).getText().toString());
		assertEquals("Bring your reports", ((TextView) detail.getView().findViewById(R.id.remarkstxt)).getText().toString());
		detail.getView().findViewById(R.id.sendbutton).performClick();
		Intent event = started(main);
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertEquals("Appointment with Dr. Lim Wei Ming", event.getStringExtra("title"));
		// The server's date is read as UTC; the event's end is its start plus 3600000 ms, one
		// hour.
		long begin = Instant.parse("2026-12-24T02:30:00Z").toEpochMilli();
		assertEquals(begin, event.getLongExtra("beginTime", 0));
		assertEquals(begin + 3600000, event.getLongExtra("endTime", 0));

		// the same from the menu's appointments
		Activity menuList = Phone.open(new Intent(kac, HomeScreenActivity.AppointmentsFragmentActivity.class));
		((ListView) menuList.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// The menu's list starts a separate detail activity, so the test opens the intent it
		// started.
		Activity menuDetail = Phone.open(started(menuList));
		menuDetail.findViewById(R.id.sendbutton).performClick();
		event = started(menuDetail);
		assertEquals("Appointment with Dr. Lim Wei Ming", event.getStringExtra("title"));
		assertEquals(begin, event.getLongExtra("beginTime", 0));
		assertEquals(begin + 3600000, event.getLongExtra("endTime", 0));
	}

	@Test
	public void aRefusedRequestShowsRejectedAndAnOpenOneCanBeCancelledOnce() throws Exception {
		launch();
		register();
		// Requests to two doctors; only the first gets an answer, a refusal.
		String refused = requestAppointment(2, "Knee");
		String open = requestAppointment(3, "Fever");
		staff(refused, "R", "", "", "No slot this month");
		Activity lists = Phone.open(new Intent(kac, HomeScreenActivity.AppointmentsFragmentActivity.class));
		// Opening the lists fetches the answers; the wait ends when the refusal has reached the
		// local table.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return count("select count(*) from AppointmentRequest where request_status='R'") > 0;
			}
		});
		assertEquals("R", text("select request_status from AppointmentRequest where request_randomno='" + refused + "'"));
		// A refusal creates no appointment.
		assertEquals(0, count("select count(*) from Appointment"));

		// Reopened so the lists are built from the updated table.
		lists = Phone.open(new Intent(kac, HomeScreenActivity.AppointmentsFragmentActivity.class));
		ListView requests = (ListView) lists.findViewById(R.id.listView2);
		// The open request comes first at position 0 and the refused one at 1, as the two clicks
		// below rely on.
		assertEquals("Fever", ((AppointmentRequestItem) requests.getItemAtPosition(0)).getUsersubject());
		requests.performItemClick(null, 1, 1);
		Activity detail = Phone.open(started(lists));
		assertEquals("Rejected", ((TextView) detail.findViewById(R.id.status)).getText().toString());
		assertEquals("No slot this month", ((TextView) detail.findViewById(R.id.remarkstxt)).getText().toString());

		requests.performItemClick(null, 0, 0);
		detail = Phone.open(started(lists));
		assertEquals("Not yet confirmed", ((TextView) detail.findViewById(R.id.status)).getText().toString());
		// Cancelling first asks for confirmation; only after yes is the request sent, and the row
		// is then marked "Y".
		detail.findViewById(R.id.cancel_button).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to cancel the request?", confirm());
		assertEquals("Your appointment cancelled Successfully", nextDialog(question));
		assertEquals("Y", text("select cancelstatus from AppointmentRequest where request_randomno='" + open + "'"));

		// A second cancel of the same request gets the already-cancelled message instead of a
		// second success.
		detail.findViewById(R.id.cancel_button).performClick();
		question = ShadowAlertDialog.getLatestAlertDialog();
		confirm();
		assertEquals("Appointment request already cancelled", nextDialog(question));
	}
}
