/*
 * Binds health tip items to list rows, filling a title, a date and a detail text for each. getView
 * takes the item at the requested position from the constructor's list. It reuses a recycled row's
 * holder from its tag, or inflates the given layout and looks up the three text views once. The
 * constructor's context must be an Activity for the inflater cast in getView.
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

import com.mitavex.KPJHealth.Items.HealthTipitem;
import com.mitavex.KPJHealth.Items.NewsEvent;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;

import java.util.ArrayList;

public class HealthTipsAdapter extends ArrayAdapter<HealthTipitem> {
    Context context;
    int layoutResourceId;
    View convertView;
    ViewGroup parent;
    int position;
    NewsEvent newslist;
    ArrayList<HealthTipitem> healthTipsList;
	KPJApplicationController ac;
	@Override
	@SuppressLint("SimpleDateFormat") public View getView(final int position, View convertView,ViewGroup parent) {
		View row = convertView;
		// This list is the same object given to the superclass, so positions match the adapter's
		// count.
		HealthTipitem newsitems  = healthTipsList.get(position);
		TeamScheduleHolder teamholder = new TeamScheduleHolder();

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent,false);
			teamholder.txtNews =(TextView)row.findViewById(R.id.list_item_title);
			teamholder.txtDate =(TextView)row.findViewById(R.id.text_date);
			// The layout passed to the constructor must contain list_item_detail as well as the
			// title and date views, or setText below fails on a null view.
			teamholder.txtDetail =(TextView)row.findViewById(R.id.list_item_detail);
			row.setTag(teamholder);

		} else {
			teamholder = (TeamScheduleHolder) row.getTag();
		}
		teamholder.txtNews.setText(newsitems.getName());
		teamholder.txtDate.setText(newsitems.getDate());
		// The three texts come straight from the item's getters, with no formatting of the date.
		teamholder.txtDetail.setText(newsitems.getDetail());



		return row;
    }

	/**
	 * Only the three text views are assigned in getView; layout stays null.
	 */
	public static class TeamScheduleHolder {
        public TextView txtNews;
		public TextView txtDate;
		public TextView txtDetail;

		public RelativeLayout layout;
	}

	/**
	 * The application context is cast to KPJApplicationController, which fails if the app uses
	 * another application class.
	 */
	public HealthTipsAdapter(Context cntxt, int layoutResourceId,ArrayList<HealthTipitem> healthTipsList) {
		super(cntxt, layoutResourceId, healthTipsList);
		this.context = cntxt;
		this.layoutResourceId = layoutResourceId;
		this.healthTipsList =healthTipsList;

		ac = (KPJApplicationController) context.getApplicationContext();
	}


}
