package com.mitavex.KPJHealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.Phone;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The phone powered on with the app installed; helpers to run it as a user does. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
	protected KPJApplicationController kac;

	@Before
	public void powerOn() throws Exception {
		kac = (KPJApplicationController) Phone.boot();
	}

	/** Launches the app and lets the splash sync with the server; the screen it opens next. */
	protected Intent launch() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = Phone.next(splash, 10000);
		assertNotNull("the splash opened no screen", next);
		return next;
	}

	/** The maps show their tutorial on the app's first run only. */
	protected void seenTheMapTutorial() {
		kac.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
	}

	protected long count(String sql) {
		return DatabaseUtils.longForQuery(kac.getDB(), sql, null);
	}

	protected String text(String sql) {
		return DatabaseUtils.stringForQuery(kac.getDB(), sql, null);
	}

	protected Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
