package com.mitavex.KPJHealth.HomeTabActivities;

import android.os.Bundle;

/**
 * The web link page opened from the menu's news list: the tapped item comes in the
 * starting intent; back closes the page.
 */
public class WebViewClientInternationalSlide extends WebViewClientInternational {

	/**
	 * The page's data is the extras of this activity's starting intent, as the menu's news list
	 * put them.
	 */
	@Override
	protected Bundle webviewData() {
		return getActivity().getIntent().getExtras();
	}

	/**
	 * Back finishes the whole activity.
	 */
	@Override
	protected void goBack() {
		getActivity().finish();
	}
}
