/*
 * Binds a list of appointment items to list rows, showing each item's title and a calendar date
 * derived from its timestamp. The constructor keeps the context and the backing list, and getView
 * indexes that list by position. A recycled row reuses the text views held in the holder stored in
 * its tag; otherwise getView inflates the constructor's layout and stores a new holder. The
 * context must be an Activity, because getView casts it to get a layout inflater.
 */
package com.mitavex.KPJHealth.SectionAdapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitavex.KPJHealth.Items.AppointmentItem;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class AppointmentAdapter extends ArrayAdapter<AppointmentItem> {
    Context context;
    int layoutResourceId;
    View convertView;
    ViewGroup parent;
    int position;
    AppointmentItem newslist;
    ArrayList<AppointmentItem> appointmentList;
	KPJApplicationController ac;
	@Override
	@SuppressLint("SimpleDateFormat") public View getView(final int position, View convertView,ViewGroup parent) {
		View row = convertView;
		// The list read here is the same object handed to the superclass constructor, so position
		// counts over the same items the ArrayAdapter reports.
		AppointmentItem appointmentItems  = appointmentList.get(position);
		TeamScheduleHolder teamholder = new TeamScheduleHolder();

		// Inflation and the two findViewById lookups happen only for a fresh row; a recycled row
		// carries its holder in its tag, so the views are found once per row.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent,false);
            teamholder.txtNews =(TextView)row.findViewById(R.id.list_item_title);
            teamholder.txtDate =(TextView)row.findViewById(R.id.text_date);
			row.setTag(teamholder);

		} else {
			teamholder = (TeamScheduleHolder) row.getTag();
		}

		// The appointment date arrives as a UTC timestamp; show it as a Kuala Lumpur date
		try {
			final String timeFormat = "yyyy-MM-dd HH:mm:ss";
			String timeString = appointmentItems.getAppointmentdate();
			// The stored value has a T between date and time; replacing it with a space makes it
			// fit timeFormat's single space.
			timeString = timeString.replace("T", " ");
			final SimpleDateFormat fromFormat = new SimpleDateFormat(timeFormat);
			fromFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			// DateFormat.parse(String) reads from the start of the text and may stop before its
			// end, so anything after the seconds is ignored. Only a ParseException is caught
			// below; a null date string throws from replace before parsing starts.
			final Date appointmentdate = fromFormat.parse(timeString);
			final String dateFormat = "yyyy-MM-dd";
			final SimpleDateFormat toFormat = new SimpleDateFormat(dateFormat);
			// Kuala Lumpur is eight hours ahead of UTC, so a UTC time of 16:00 or later shows as
			// the next day's date, for example 17:30 UTC becomes 01:30 the following day.
			toFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));

			teamholder.txtDate.setText(toFormat.format(appointmentdate));
		} catch (ParseException e) {
			e.printStackTrace();
			teamholder.txtDate.setText(""); // not the date of the row this view showed before
		}
        teamholder.txtNews.setText(appointmentItems.getAppointmenttitle());

        return row;
    }
		
	public AppointmentAdapter(Context cntxt, int layoutResourceId,ArrayList<AppointmentItem> appointmentList) {
		super(cntxt, layoutResourceId, appointmentList);
		this.context = cntxt;
		this.layoutResourceId = layoutResourceId;
		this.appointmentList =appointmentList;
		ac = (KPJApplicationController) context.getApplicationContext();
	}

	
	/**
	 * getView fills only txtNews and txtDate; txtTime and layout are never assigned in this file
	 * and stay null.
	 */
	public static class TeamScheduleHolder {
        public TextView txtNews;
        public TextView txtTime;
        public TextView txtDate;
		public RelativeLayout layout;
	}
}
