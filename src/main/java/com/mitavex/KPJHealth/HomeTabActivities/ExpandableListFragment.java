package com.mitavex.KPJHealth.HomeTabActivities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * A Fragment whose view holds an ExpandableListView with the id android.R.id.list;
 * the adapter given before that view exists reaches the list once it does.
 */
public class ExpandableListFragment extends Fragment {
	private ExpandableListAdapter mAdapter;
	private ExpandableListView mList;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mList = (ExpandableListView) view.findViewById(android.R.id.list);
		mList.setAdapter(mAdapter);
	}

	@Override
	public void onDestroyView() {
		mList = null;
		super.onDestroyView();
	}

	public void setListAdapter(ExpandableListAdapter adapter) {
		mAdapter = adapter;
		if (mList != null)
			mList.setAdapter(adapter);
	}
}
