/*
 * Checks what a launch leaves behind: synced tables, notifications, push registration and
 * downloaded images. It also checks which screen a launch leads to, and how opening a notification
 * and later syncs change the stored rows. launch() returns the intent for the next screen, and
 * several tests launch more than once against the same database. The sync test bypasses the server
 * and feeds kac.ParsingAllJsonData JSON built by sync(), one data set after another, with
 * assertions between them.
 */
package com.mitavex.KPJHealth;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.android.gcm.GCMBaseIntentService;
import com.mitavex.KPJHealth.Items.PromoscreenItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2 and 15: the launch and its sync, the promo screen, a notification opened. */
public class LaunchTest extends AppTest {

	/**
	 * Covers the first launch end to end, from the next screen it leads to through to the images
	 * downloaded.
	 */
	@Test
	public void launchSyncsTheServerDataAndOpensThePromoScreenOnTheFirstRun() throws Exception {
		Intent next = launch();
		assertEquals(PromoScreenNew.class.getName(), next.getComponent().getClassName());

		assertTrue(kac.getServerDeviceId().startsWith("DEV"));
		assertEquals(3, count("select count(*) from Hospital"));
		assertEquals(3, count("select count(*) from Specialty"));
		// isView=0 marks news and tips not yet seen; both synced news items and both tips start
		// unseen.
		assertEquals(2, count("select count(*) from NewsEvent where isView=0"));
		assertEquals(2, count("select count(*) from Healthtip where isView=0"));
		assertEquals(2, count("select count(*) from Promoscreen"));
		assertEquals("KPJ Damansara Specialist Hospital|Cardiology",
				text("select hospitalname || '|' || specialtyname from Doctor where doctorid=1"));
		// Four doctors end up with both a hospital name and a specialty name filled in, from the
		// hospital and specialty ids they point at.
		assertEquals(4, count("select count(*) from Doctor where hospitalname != '' and specialtyname != ''"));
		// distances from the phone's location: the Selangor hospitals first, Johor far away
		assertEquals("KPJ Damansara Specialist Hospital", text("select name from Hospital order by distance limit 1"));
		// The third hospital's distance, cut to a whole number, is over 250.
		assertTrue(count("select cast(distance as integer) from Hospital where hospitalid=3") > 250);

		// a notification for each new news item and health tip, opening the splash on that item
		List<Notification> notifications = shadowOf((NotificationManager) kac.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Four notifications, one for each of the 2 unseen news items and 2 unseen tips.
		assertEquals(4, notifications.size());
		Intent opened = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals(SplashScreen.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("isNotification", false));

		// the registration with the push service has started
		Intent push = shadowOf(kac).getNextStartedService();
		assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, push.getAction());

		// the hospital and promo images are downloaded into the images folder
		for (int i = 0; i < 200 && !new File(kac.getImagesLocation(), "promo2.png").exists(); i++)
			Phone.settle(20);
		assertTrue(new File(kac.getImagesLocation(), "hospital1.png").exists());
		assertTrue(new File(kac.getImagesLocation(), "promo2.png").exists());
	}

	/**
	 * The second launch passes the newest unseen promo, id 62, to the promo screen, and a tap
	 * there marks it seen. Unregistered, the tap goes to the promo fragment activity; once an
	 * email is stored, the main tabs. The following launch then offers promo 61.
	 */
	@Test
	public void thePromoScreenShowsTheNewestUnviewedPromoAndATapMarksItViewed() throws Exception {
		launch();
		kac.setHealthTipVersion(0); // each launch below waits for its own sync
		Intent next = launch();
		PromoscreenItem promo = (PromoscreenItem) next.getSerializableExtra("PromoscreenImage");
		assertEquals(62, promo.getPromoscreen_id());
		for (int i = 0; i < 200 && !new File(kac.getImagesLocation(), "promo2.png").exists(); i++)
			Phone.settle(20);

		Activity screen = Phone.open(next);
		ImageView image = (ImageView) screen.findViewById(R.id.splashimage1);
		assertEquals(new File(kac.getImagesLocation(), "promo2.png").getPath(),
				shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());

		// a tap: down, a move and up open the next screen once
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, 1, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 2, 1, 0));
		// The tap wrote isView=1 on the promo's row.
		assertEquals(1, count("select isView from Promoscreen where promoscreenid=62"));
		assertEquals(PromoScreenNew.PromoscreenFragmentActivity.class.getName(), started(screen).getComponent().getClassName());
		// A second started() is null, so the tap started exactly one activity.
		assertEquals(null, started(screen));

		// registered: the tap goes on to the main tabs
		PreferenceManager.getDefaultSharedPreferences(kac).edit().putString("email", "ali@example.com").commit();
		screen = Phone.open(next);
		screen.findViewById(R.id.image).performClick();
		assertEquals(MainTabActivity.class.getName(), started(screen).getComponent().getClassName());

		// a later launch keeps both promos, the viewed one still viewed, and shows the other one
		kac.setHealthTipVersion(0);
		assertEquals(61, ((PromoscreenItem) launch().getSerializableExtra("PromoscreenImage")).getPromoscreen_id());
		assertEquals(2, count("select count(*) from Promoscreen"));
		assertEquals(1, count("select isView from Promoscreen where promoscreenid=62"));
	}

	/**
	 * Once every promo is seen, an unregistered user is sent to the promo fragment activity with
	 * "Promoscreen" set to "PromoData", and a registered one goes straight to the main tabs.
	 */
	@Test
	public void laterLaunchesOpenTheRegisterFormOrTheMainTabsOnceThePromosAreViewed() throws Exception {
		launch();
		seenTheMapTutorial();
		assertEquals(PromoScreenNew.class.getName(), launch().getComponent().getClassName());
		kac.getDB().execSQL("update Promoscreen set isView=1");
		Intent next = launch();
		assertEquals(PromoScreenNew.PromoscreenFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("PromoData", next.getStringExtra("Promoscreen"));
		PreferenceManager.getDefaultSharedPreferences(kac).edit().putString("email", "ali@example.com").commit();
		assertEquals(MainTabActivity.class.getName(), launch().getComponent().getClassName());
	}

	/**
	 * The splash reads "tableName" and "itemId" from a notification intent, then marks only that
	 * row seen. It broadcasts the new unseen count: 4 unseen minus tip 52 gives 3.
	 */
	@Test
	public void openingANotificationMarksItsItemViewedAndRecounts() throws Exception {
		launch();
		Intent fromNotification = new Intent(kac, SplashScreen.class).putExtra("isNotification", true)
				.putExtra("tableName", "Healthtip").putExtra("itemId", 52);
		Robolectric.buildActivity(SplashScreen.class, fromNotification).setup();
		assertEquals(1, count("select isView from Healthtip where healthtipid=52"));
		assertEquals(0, count("select isView from Healthtip where healthtipid=51"));
		List<Intent> broadcasts = shadowOf(kac).getBroadcastIntents();
		assertEquals(3, broadcasts.get(broadcasts.size() - 1).getIntExtra("countValue", -1));
	}

	/**
	 * All news and tips are first marked seen, so the later checks show whether a kept row keeps
	 * its flag.
	 */
	@Test
	public void aSyncAppliesOnlyANewVersionKeepsUnchangedItemsAndAppliesAOneItemList() throws Exception {
		launch();
		kac.getDB().execSQL("update NewsEvent set isView=1");
		kac.getDB().execSQL("update Healthtip set isView=1");
		String news = "{'id':41,'name':'Screening moved','event_date':'2026-12-21','detail':'','weblink':'','resource_uri':'','latest_version':2}";
		// Meta version 1 is not applied, as the unchanged name below shows, although the item's
		// own latest_version is 2.
		kac.ParsingAllJsonData(sync("'newsevent':{'meta':{'version':1},'objects':[" + news + "]}"));
		assertEquals("Free health screening", text("select name from NewsEvent where newseventid=41"));

		// new versions: news 41 changed, news 42 and tip 51 unchanged, tip 52 withdrawn
		kac.ParsingAllJsonData(sync("'newsevent':{'meta':{'version':2},'objects':[" + news + ",{'id':42,'latest_version':1}]},"
				+ "'healthtip':{'meta':{'version':2},'objects':[{'id':51,'latest_version':1}]}"));
		assertEquals("Screening moved", text("select name from NewsEvent where newseventid=41"));
		assertEquals("New cardiac centre|1", text("select name || '|' || isView from NewsEvent where newseventid=42"));
		assertEquals("Drink enough water|1", text("select group_concat(name || '|' || isView) from Healthtip"));

		// A newer version with an empty list deletes every row of that table.
		kac.ParsingAllJsonData(sync("'newsevent':{'meta':{'version':3},'objects':[]}"));
		assertEquals(0, count("select count(*) from NewsEvent"));

		// a list of one hospital or one specialty is applied, the others are kept
		String hospital = "{'id':3,'name':'KPJ Johor Bahru Specialist Hospital','address1':'39B Jalan Abdul Samad','address2':'',"
				+ "'city':'Johor Bahru','state':'Johor','country':'Malaysia','postal_code':'80100','phone':'+6072253000','fax':'',"
				+ "'email':'','web':'','latitude':1.4927,'longitude':103.7414,'ambulance_service':'true','emergency_phone':'',"
				+ "'detail':'','image':'','image_name':'hospital3.png','resource_uri':'','latest_version':2}";
		// A one-object hospital list and a one-object specialty list update only that row; the
		// other two rows of each table stay, so both counts remain 3.
		kac.ParsingAllJsonData(sync("'hospital':{'meta':{'version':4},'objects':[" + hospital + "]},"
				+ "'specialty':{'meta':{'version':2},'objects':[{'id':3,'name':'Paediatric surgery','resource_uri':'','latest_version':2}]}"));
		assertEquals("KPJ Johor Bahru Specialist Hospital", text("select name from Hospital where hospitalid=3"));
		assertEquals(3, count("select count(*) from Hospital"));
		assertEquals("Paediatric surgery", text("select name from Specialty where specialtyid=3"));
		assertEquals(3, count("select count(*) from Specialty"));
	}

	/**
	 * Wraps the given data sets with a success header. JSONObject parses the single-quoted text
	 * and toString() writes standard double-quoted JSON.
	 */
	private static String sync(String sets) throws Exception {
		return new JSONObject("{'headers':{'status':'success'}," + sets + "}").toString();
	}
}
