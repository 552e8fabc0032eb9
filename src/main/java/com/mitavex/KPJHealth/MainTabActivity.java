/*
 * Sets up four tabs, each showing a map fragment, inside a FragmentTabHost. It registers itself
 * with the application object and keeps the Home tab's label up to date from a broadcast. After
 * registering the receiver, onCreate asks the application to work out the count; onDestroy
 * unregisters the receiver. Back leaves for CloseScreen instead of returning to the previous
 * screen.
 */
package com.mitavex.KPJHealth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.widget.TextView;

import com.mitavex.KPJHealth.Fragmentmaps.DirectionMap;
import com.mitavex.KPJHealth.Fragmentmaps.FragmentEmergencyMap;
import com.mitavex.KPJHealth.Fragmentmaps.FragmentHomeMap;
import com.mitavex.KPJHealth.Fragmentmaps.FragmentNearByMap;

/** The main screen: the Home, Hospitals, Directions and Emergency tabs. */
public class MainTabActivity extends FragmentActivity {
	/**
	 * A sender must use exactly this action string, with an int extra named "countValue", for the
	 * Home label to change.
	 */
	public static final String COUNT_INCREASE = "com.mitavex.kpjhealth.intent.action.COUNT_INCREASE";
	private FragmentTabHost mTabHost;
	private TextView homeTab;
	KPJApplicationController kac;

	// shows the number of unviewed news, health tips and appointments on the Home tab
	private final BroadcastReceiver countReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra leaves the label as it is.
			if (intent.hasExtra("countValue")) {
				int count = intent.getIntExtra("countValue", 0);
				// A count of 0 or less shows the plain "Home" label; for example, a count of 3
				// shows "Home (3)".
				homeTab.setText(count > 0 ? "Home (" + count + ")" : "Home");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab);
		// The cast needs the manifest's application class to be KPJApplicationController;
		// otherwise it throws ClassCastException.
		kac = (KPJApplicationController) getApplicationContext();
		kac.setTabActivityContext(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab; the fragment of the chosen tab is placed in
		// realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		homeTab = addTab("Home", FragmentHomeMap.class);
		addTab("Hospitals", FragmentNearByMap.class);
		addTab("Directions", DirectionMap.class);
		addTab("Emergency", FragmentEmergencyMap.class);

		// Registered before calculateNotification is called, so a count broadcast sent from there
		// can reach the receiver.
		registerReceiver(countReceiver, new IntentFilter(COUNT_INCREASE));
		kac.calculateNotification();
	}

	private TextView addTab(String title, Class<?> fragment) {
		TextView indicator = new TextView(this);
		indicator.setText(title);
		indicator.setGravity(Gravity.CENTER);
		// The title doubles as the tab's tag, and the fragment gets no arguments (null).
		mTabHost.addTab(mTabHost.newTabSpec(title).setIndicator(indicator), fragment, null);
		return indicator;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; a receiver still registered when the activity
		// is destroyed is reported as leaked.
		unregisterReceiver(countReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Finishing here keeps this activity from staying under CloseScreen.
		startActivity(new Intent(this, CloseScreen.class));
		finish();
	}
}
