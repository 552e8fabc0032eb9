/*
 * Shows two levels of rows, groups and their children, from a header list and a map from each
 * header to its children. Every row of both kinds is the same list_item layout holding a single
 * piece of text. Both collections are kept by reference, not copied, so later changes to them show
 * on the next redraw.
 */
package com.mitavex.KPJHealth.SectionAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mitavex.KPJHealth.R;

import java.util.HashMap;
import java.util.List;

/** Groups (hospitals or specialties) with their child rows (doctor names). */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List<String> listDataHeader;
	private final HashMap<String, List<String>> listDataChild;

	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<String>> listChildData) {
		this.context = context;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Every header must be a key in the map; a header with no entry makes get return null, and
		// the call then throws NullPointerException.
		return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds returns false, so the list cannot follow a row
		// across changes by its id.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return row((String) getChild(groupPosition, childPosition), convertView, parent);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Needs the same header-to-map match as getChild.
		return listDataChild.get(listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row((String) getGroup(groupPosition), convertView, parent);
	}

	/**
	 * Reuses convertView when the list offers one. Groups and children share one layout, so any
	 * recycled row fits either kind.
	 */
	private View row(String text, View convertView, ViewGroup parent) {
		// The cast below needs the root of list_item to be a TextView.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
		((TextView) convertView).setText(text);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
