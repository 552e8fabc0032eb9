/*
 * Stand-in for the phone the app runs on: Robolectric is the device. Phone does the host's
 * part (the stand-in server on this machine, free storage, the granted permissions and a
 * location fix near the data's hospitals), starts activities as the system does and prints
 * what each screen shows. Its start() runs the app from its launcher:
 *   mvn -B -q test -Dtest=Phone -Dsurefire.failIfNoSpecifiedTests=false [-Dopen=<activity class>]
 */
package standin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import dalvik.system.CloseGuard;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.BindException;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Phone {
	/** Where the phone is: Kuala Lumpur, near the data's Selangor hospitals. */
	public static final double LATITUDE = 3.1390, LONGITUDE = 101.6869;
	private static KPJServer server;

	/** Starts the server once, then powers the device on: storage, permissions, location, application. */
	public static Application boot() throws Exception {
		if (server == null) {
			try {
				server = KPJServer.start(KPJServer.PORT);
			} catch (BindException e) {
				// already serving from an earlier sandbox of this run
			}
		}
		// the app leaves cursors open: a phone logs that, it does not show it
		CloseGuard.setReporter(new CloseGuard.Reporter() {
			public void report(String message, Throwable allocationSite) {
			}

			public void report(String message) {
			}
		});
		// A fixed 100000 blocks with 50000 free and 50000 available, where a real phone reports
		// what it has.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CALL_PHONE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// A fixed fix at LATITUDE and LONGITUDE, stamped now; a real phone's fix follows the
		// phone.
		fix.setLatitude(LATITUDE);
		fix.setLongitude(LONGITUDE);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		return app;
	}

	/** The server stops answering, as when the network fails after the phone checked it; boot() starts it again. */
	public static void serverDown() {
		if (server != null)
			server.stop();
		server = null;
	}

	/** Starts the activity an intent names and brings it to the screen. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the app's threads and main looper run until the activity starts another one. */
	public static Intent next(Activity activity, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			settle(50);
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	/** Lets background threads answer and the main looper handle what they posted. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
	}

	/** The texts a user sees: the activity, its shown texts, the latest dialog and toast. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getName().replaceFirst(".*\\.", "") + "\n");
		texts(activity.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("  [dialog]");
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getTitle() != null)
				out.append(" ").append(shadowOf((AlertDialog) dialog).getTitle());
			if (dialog instanceof AlertDialog)
				out.append(" ").append(shadowOf((AlertDialog) dialog).getMessage());
			out.append("\n");
		}
		if (ShadowToast.getLatestToast() != null)
			out.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append("\n");
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0)
				out.append("  ").append(text.getText()).append("\n");
			else if (view instanceof EditText && text.getHint() != null)
				out.append("  [").append(text.getHint()).append("]\n");
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			out.append("  (").append(view.getContentDescription()).append(")\n");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	/** What the sync stored, read from the app's database as adb's sqlite3 would. */
	static String synced(Application app) throws InterruptedException {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("KPJHealth.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		for (int i = 0; i < 100 && DatabaseUtils.queryNumEntries(db, "Promoscreen") == 0; i++)
			settle(100);
		StringBuilder out = new StringBuilder("[database]");
		for (String table : new String[] {"Hospital", "Doctor", "Specialty", "NewsEvent", "Healthtip", "Promoscreen"})
			out.append(" ").append(table).append(" ").append(DatabaseUtils.queryNumEntries(db, table));
		db.close();
		return out.toString();
	}

	/** The start: launches the app from its launcher and follows it to the screen after the splash. */
	@Test
	public void start() throws Exception {
		Application app = boot();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = open(launch);
		System.out.print(screen(splash));
		Intent next = next(splash, 10000);
		if (next == null)
			throw new IOException("the splash screen opened no other screen");
		Activity shown = open(next);
		settle(500);
		System.out.print(screen(shown));
		System.out.println(synced(app));
		String more = System.getProperty("open");
		if (more != null && more.length() > 0) {
			Activity other = open(new Intent().setClassName(app, more.startsWith(".") ? app.getPackageName() + more : more));
			settle(1000);
			System.out.print(screen(other));
		}
	}
}
