/*
 * Shows a confirmed appointment passed in the hosting activity's intent and offers to add it to
 * the device calendar. onCreateView parses the appointment's UTC date string into the
 * appointmentdate field, displays its Kuala Lumpur calendar date, and wires the slide-menu,
 * calendar and back buttons. addToCalender later reads that same field, so its start time depends
 * on that parse having succeeded.
 */
package com.mitavex.KPJHealth.HomeTabActivities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class SlidingAppointment_DetailPage extends Fragment {
	ImageView slideImage;
	ImageView doc_image;
	TextView appointTime,appointDate;
	TextView Remarks;
	TextView doc_name;
	Button back;
	AutoFitTextView doc_qaul;
	AutoFitTextView doc_spec;
	AutoFitTextView doc_hosp;
	AppointmentItem appointmentitem;
	Date appointmentdate; // read from the appointment's UTC date and time
	KPJApplicationController kac;
	String docname, usernameStr, useremailStr, usermessageStr, usersubjectStr;
	GroupedTextView grouptext;
	DoctorItem doctoritem;
	boolean isfavourite;
	Button sendButton;
	SQLiteDatabase db;
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.appointmentdetails, null);
		kac = (KPJApplicationController) getActivity().getApplicationContext();
		db = kac.getDB();
		doc_name = (TextView) root.findViewById(R.id.doc_name);
		doc_qaul = (AutoFitTextView) root.findViewById(R.id.doc_qual);
		doc_spec = (AutoFitTextView) root.findViewById(R.id.doc_spec);
		doc_hosp = (AutoFitTextView) root.findViewById(R.id.doc_hosp);
		doc_image = (ImageView) root.findViewById(R.id.doctor_logo);
		sendButton = (Button) root.findViewById(R.id.sendbutton);
		
		back = (Button) root.findViewById(R.id.back_buttondetails);
		slideImage = (ImageView) root.findViewById(R.id.slide);
		appointDate= (TextView) root.findViewById(R.id.subjecttxt);
		appointTime= (TextView) root.findViewById(R.id.messagetxt);
		Remarks= (TextView) root.findViewById(R.id.remarkstxt);

		// If this extra is missing, the first call inside the try throws, so nothing is displayed
		// and no button listener is attached.
		appointmentitem = (AppointmentItem) getActivity().getIntent().getSerializableExtra("Appointment");
		try {
			kac.log("docname = "+ appointmentitem.getDocname());
			doc_name.setText(appointmentitem.getDocname());
			doc_qaul.setText(appointmentitem.getQualification());
			doc_spec.setText("Specialty: "+appointmentitem.getSpecialtyname());
			doc_hosp.setText("Hospital: "+appointmentitem.getHospitalname());
			 //  Getting local date and time in other format //			 
			 try {
					// The "T" of an ISO-style value is replaced by a space to fit this pattern,
					// and parse reads from the start, ignoring trailing text such as seconds. The
					// value is read as UTC and shown in Kuala Lumpur time (UTC+8), so 20:00 UTC
					// appears on the next calendar day.
					String timeFormat = "yyyy-MM-dd HH:mm";
					String timeString = appointmentitem.getAppointmentdate().replace("T", " ");

					SimpleDateFormat fromFormat = new SimpleDateFormat(
							timeFormat);
					fromFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					appointmentdate = fromFormat.parse(timeString);

					String dateFormat = "yyyy-MM-dd";
					SimpleDateFormat toFormat = new SimpleDateFormat(dateFormat);
					toFormat.setTimeZone(TimeZone
							.getTimeZone("Asia/Kuala_Lumpur"));
					appointDate.setText(toFormat
							.format(appointmentdate));

				} catch (ParseException e) {
					// On a parse failure the date view keeps its layout text and appointmentdate
					// stays null, which addToCalender handles by using the current time.
					e.printStackTrace();
				}			
	
			// The time text is shown as the item supplies it, not derived from the parsed date.
			appointTime.setText(appointmentitem.getAppointmentTime());
			Remarks.setText(appointmentitem.getRemarks());
			
			
			
			getFavouriteStatus();

			if (appointmentitem.getImage() != null) {
				// The image name is joined to the app's image folder with "/" and decoded from
				// that file; with no name, the drawable called euro_dummy is looked up by name at
				// runtime.
				Bitmap doc_bit = kac.decodeFile(new File(kac
						.getImagesLocation()
						+ "/"
						+ appointmentitem.getImage()));
				doc_image.setImageBitmap(doc_bit);
			} else
				doc_image
						.setImageResource(getResources().getIdentifier(
								"euro_dummy", "drawable",
								getActivity().getPackageName()));

			slideImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// 40 dp in pixels, for example 120 px at a density of 3.0, sets the slide-out
					// menu width.
					int width_in_dp = 40;
					int width_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							width_in_dp, getResources().getDisplayMetrics());

					SlideoutActivity.prepare(getActivity(), R.id.imagelayout,
							width_in_px);
					startActivity(new Intent(getActivity(), MenuActivity.class));
					getActivity().overridePendingTransition(0, 0);
				}
			});
			sendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addToCalender();
				}
			});
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getActivity().finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	private void getFavouriteStatus()
	{
		boolean isfavorite = false;
		docname = (String) doc_name.getText();
		Cursor c = db
				.rawQuery(
						"Select * from Doctor Where name = ? and isfavourite='true'",
						new String[] { docname });
		if (c != null) {
			if (c.getCount() > 0) {
				isfavorite = true;
			}
		}
		c.close();

	}
	
	//For add to callender feature
	public void addToCalender()
	{
		// Hands an event to whichever calendar app handles ACTION_EDIT for the event item type.
		// The event starts at appointmentdate, or at the current time if parsing failed, is marked
		// all-day, and ends one hour later: 60 * 60 * 1000 = 3,600,000 ms.
		Calendar cal = Calendar.getInstance(); // creates calendar
		if (appointmentdate != null)
			cal.setTime(appointmentdate); // the appointment's date and time
		
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", cal.getTimeInMillis());
		// beginDate carries the item's raw date string, separate from the millisecond beginTime.
		intent.putExtra("beginDate", appointmentitem.getAppointmentdate());
		intent.putExtra("allDay", true);
		intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);
		intent.putExtra("title", appointmentitem.getAppointmenttitle());
		startActivity(intent);
	}
}
