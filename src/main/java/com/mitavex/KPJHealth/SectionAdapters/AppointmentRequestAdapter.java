/*
 * Binds appointment request items to list rows, showing each request's subject and its request
 * date as the item returns it. getView recycles a row through the holder kept in its tag, or
 * inflates the constructor's layout when there is none, then sets both texts. The constructor's
 * context must be an Activity, because getView casts it for its inflater.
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
import android.widget.Toast;

import com.mitavex.KPJHealth.Items.AppointmentRequestItem;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;

import java.util.ArrayList;

public class  AppointmentRequestAdapter extends ArrayAdapter<AppointmentRequestItem> {
    Context context;
    int layoutResourceId;
    View convertView;
    ViewGroup parent;
    int position;
    AppointmentRequestItem newslist;
    ArrayList<AppointmentRequestItem> appointmentrequestList;
	KPJApplicationController ac;
	@Override
	@SuppressLint("SimpleDateFormat") public View getView(final int position, View convertView,ViewGroup parent) {

		View row = convertView;
		// position indexes the same list passed to the superclass constructor.
		AppointmentRequestItem newsitems = appointmentrequestList.get(position);
		TeamScheduleHolder teamholder = new TeamScheduleHolder();

		// Only a fresh row is inflated and searched for its views; a recycled one returns its
		// holder from the tag.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent,false);
            teamholder.txtNews =(TextView)row.findViewById(R.id.list_item_title);
            teamholder.txtDate =(TextView)row.findViewById(R.id.text_date);
			row.setTag(teamholder);

		} else {
			teamholder = (TeamScheduleHolder) row.getTag();
		}
        teamholder.txtNews.setText(newsitems.getUsersubject());
		// The request date is shown exactly as the item returns it, with no parsing or time zone
		// conversion.
		teamholder.txtDate.setText(newsitems.getRequestDate());

        return row;
    }



	public static class TeamScheduleHolder {
        public TextView txtNews;
        public TextView txtDate;
		public RelativeLayout layout;
	}

	/**
	 * The application context is cast to KPJApplicationController, so the app must run with that
	 * application class or the constructor throws ClassCastException.
	 */
	public AppointmentRequestAdapter(Context cntxt, int layoutResourceId,ArrayList<AppointmentRequestItem> appointmentrequestList) {
		super(cntxt, layoutResourceId, appointmentrequestList);
		this.context = cntxt;
		this.layoutResourceId = layoutResourceId;
		this.appointmentrequestList =appointmentrequestList;
		ac = (KPJApplicationController) context.getApplicationContext();
	}

	/**
	 * Shows a short toast with the clicked view's tag after "Position : ". Whoever attaches this
	 * listener must set the tag on the view, or the toast reads "null".
	 */
	private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Toast.makeText(context,"Position : " + v.getTag(), Toast.LENGTH_SHORT).show();
		}
	};


}
