/*
 * Shows the details of one appointment, passed in as a serialized AppointmentItem under the
 * "Appointment" argument. onCreateView fills the doctor and appointment views and parses the UTC
 * appointment date into the appointmentdate field. addToCalender later reads that field to build a
 * calendar event intent. The back button pops this fragment off the back stack, and the slide
 * image opens the side menu activity.
 */
package com.mitavex.KPJHealth.HomeTabActivities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavex.KPJHealth.Items.AppointmentItem;
import com.mitavex.KPJHealth.Items.DoctorItem;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;
import com.mitavex.KPJHealth.slideout.MenuActivity;
import com.mitavex.KPJHealth.slideout.SlideoutActivity;
import com.mitavex.KPJHealth.widget.GroupedTextView.AutoFitTextView;
import com.mitavex.KPJHealth.widget.GroupedTextView.GroupedTextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Appointment_DetailPage extends Fragment {
	KPJApplicationController kac;
	TextView dateImage, doc_name, appointDate, appointTime, Remarks;
	AutoFitTextView doc_hosp, doc_qaul, doc_spec;
	ImageView doc_image;
	Button sendButton, back;
	String usernameStr, useremailStr, usersubjectStr, usermessageStr, docname;
	SQLiteDatabase db;
	DoctorItem doctoritem;
	boolean isfavourite;
	GroupedTextView grouptext;
	AppointmentItem appointmentitem;
	Date appointmentdate; // read from the appointment's UTC date and time
	ImageView slideImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflating with a null parent only builds the view tree; the fragment manager attaches
		// the returned root to the container itself.
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.appointmentdetails, null);

		kac = (KPJApplicationController) getActivity().getApplicationContext();
		db = kac.getDB();

		dateImage = (TextView) root.findViewById(R.id.txtsubject);
		dateImage.setTypeface(kac.Helvertica);
		doc_name = (TextView) root.findViewById(R.id.doc_name);
		doc_qaul = (AutoFitTextView) root
				.findViewById(R.id.doc_qual);
		doc_spec = (AutoFitTextView) root
				.findViewById(R.id.doc_spec);
		doc_hosp = (AutoFitTextView) root.findViewById(R.id.doc_hosp);

		doc_image = (ImageView) root.findViewById(R.id.doctor_logo);
		sendButton = (Button) root.findViewById(R.id.sendbutton);
		back = (Button) root.findViewById(R.id.back_buttondetails);
	
		slideImage = (ImageView) root.findViewById(R.id.slide);
		appointDate = (TextView) root.findViewById(R.id.subjecttxt);
		appointDate.setTypeface(kac.Helvertica);

		appointTime = (TextView) root.findViewById(R.id.messagetxt);
		appointTime.setTypeface(kac.Helvertica);

		Remarks = (TextView) root.findViewById(R.id.remarkstxt);
		Remarks.setTypeface(kac.Helvertica);
		// The caller must supply this argument. If it is missing, the outer catch swallows the
		// resulting exception and an unfilled layout is still returned.
		appointmentitem = (AppointmentItem) getArguments().getSerializable(
				"Appointment");
		try {
			kac.log("docname = " + appointmentitem.getDocname());
			doc_name.setText(appointmentitem.getDocname());
			doc_qaul.setText(appointmentitem.getQualification());
			doc_spec.setText("Specialty: "
					+ appointmentitem.getSpecialtyname());
			doc_hosp.setText("Hospital: " + appointmentitem.getHospitalname());

			// Parse the UTC appointment date and show it in local time
			try {
				String format = "yyyy-MM-dd HH:mm";
				String YOUR_TIME_ZONE = "UTC";

				// The stored value uses a 'T' between date and time, so it is swapped for a space
				// to match the "yyyy-MM-dd HH:mm" pattern.
				String datestring1 = appointmentitem.getAppointmentdate()
						.replace("T", " ");
				SimpleDateFormat sdf1 = new SimpleDateFormat(format);
				sdf1.setTimeZone(TimeZone.getTimeZone(YOUR_TIME_ZONE));

				appointmentdate = sdf1.parse(datestring1);
				String newformat = "yyyy-MM-dd";
				String localtimezoneid = "Asia/Kuala_Lumpur";
				// Only the date is shown, in Kuala Lumpur time (UTC+8). For example, 20:00 UTC
				// becomes 04:00 local, so the label shows the following day. A parse failure
				// leaves appointmentdate null and the date label unchanged.
				SimpleDateFormat sdf2 = new SimpleDateFormat(newformat);
				sdf2.setTimeZone(TimeZone.getTimeZone(localtimezoneid));
				appointDate.setText(sdf2.format(appointmentdate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			appointTime.setText(appointmentitem.getAppointmentTime());
			Remarks.setText(appointmentitem.getRemarks());

			// This reads the doctor name back from doc_name, so it must run after that view is
			// filled above.
			getFavouriteStatus();

			if (appointmentitem.getImage() != null) {
				// The image is loaded from a file named by the item inside the app's image folder.
				// With no image name, a bundled drawable is looked up by name at runtime.
				doc_image.setImageBitmap(kac.decodeFile(new File(kac.getImagesLocation()
						+ "/" + appointmentitem.getImage())));
			} else {
				doc_image.setImageResource(getResources().getIdentifier(
						"euro_dummy", "drawable", getActivity()
								.getPackageName()));
			}

			slideImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// open the sidemenu
					int size = (int)TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
									.getDisplayMetrics());
					SlideoutActivity.prepare(getActivity(),
							R.id.imagelayout, size);
					startActivity(new Intent(getActivity(),
							MenuActivity.class));
					// Passing zero for both animations turns off the default activity transition.
					getActivity().overridePendingTransition(0, 0);
				}
			});

			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addToCalender();
				}
			});

			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					// Runs the pop at once, so the previous fragment is shown again before the
					// click handler returns.
					fm.popBackStackImmediate();

				}
			}); // END of onclick
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	} // END of onCreateView

	// get the favourite status
	private void getFavouriteStatus() {

		docname = (String) doc_name.getText();
		// Matches on the displayed doctor name as a query parameter, so names with quotes need no
		// escaping.
		Cursor c = db.rawQuery(
				"Select * from Doctor Where name = ? and isfavourite='true'",
				new String[] { docname });

		if (c != null) {
			if (c.getCount() > 0) {
			}
		}
		c.close();
	}

	public void addToCalender() {
		Calendar cal = Calendar.getInstance();
		// If the date could not be parsed, the calendar keeps the current time as the event start.
		if (appointmentdate != null)
			cal.setTime(appointmentdate); // the appointment's date and time
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", cal.getTimeInMillis());
		// beginDate carries the raw date string as stored, 'T' included, alongside the millisecond
		// beginTime.
		intent.putExtra("beginDate", appointmentitem.getAppointmentdate());

		intent.putExtra("allDay", true);
		// The end is one hour after the start: 60 × 60 × 1000 = 3,600,000 milliseconds.
		intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);
		intent.putExtra("title", appointmentitem.getAppointmenttitle());
		startActivity(intent);

	}

}
