package com.mitavex.KPJHealth.slideout;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;

/** The slide-out menu, shown beside the picture of the screen it was opened from. */
public class MenuActivity extends FragmentActivity {
	private SlideoutHelper mSlideoutHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlideoutHelper = new SlideoutHelper(this);
		mSlideoutHelper.activate();
		((KPJApplicationController) getApplicationContext()).setSlideoutHelper(mSlideoutHelper);
		// The fragment is added only on a fresh create. Restored state brings the fragment back on
		// its own.
		if (savedInstanceState == null) // when restored, the fragment manager brings the menu back itself
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frgamentactivity_container, new FragmentSlide(), "menu").commit();
		// Opens on every create, fresh or restored.
		mSlideoutHelper.open();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the helper instead of finishing the activity directly.
		mSlideoutHelper.close();
	}
}
