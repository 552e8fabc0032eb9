/*
 * Feeds hand-built GCM intents to the app's GCMIntentService and checks what the user is shown.
 * Registration, deleted messages and registration errors each give a toast, and a payload message
 * gives a notification. The registration test takes the service intent that launch() started and
 * delivers it itself. deliver creates and starts the intent service, polls until it has stopped
 * itself, then settles, so the assertions after each delivery see that intent's effects.
 */
package com.mitavex.KPJHealth;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: push messages: registering, the id on the KPJ server, messages and errors. */
public class PushTest extends AppTest {

	@Test
	public void theRegistrationIsShownAndItsIdReachesTheServerOnTheNextLaunch() throws Exception {
		launch();
		// getNextStartedService only reads the intent launch() started; nothing handles it until
		// deliver passes it to the service.
		Intent registration = shadowOf(kac).getNextStartedService();
		assertTrue(GCMRegistrar.getRegistrationId(kac).length() > 0);
		assertEquals(GCMRegistrar.getRegistrationId(kac), registration.getStringExtra("registration_id"));
		deliver(registration);
		assertEquals("New Message: Your device registred with GCM", ShadowToast.getTextOfLatestToast());

		// The token flag must still be false here, and must read true only after a launch, a
		// settle and one more launch.
		assertEquals(false, kac.getDeviceTokenAvailable());
		launch();
		Phone.settle(1000);
		launch();
		assertEquals(true, kac.getDeviceTokenAvailable());
	}

	@Test
	public void aMessageBecomesANotificationAndErrorsAreShown() throws Exception {
		deliver(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("payload", "Your results are ready"));
		NotificationManager manager = (NotificationManager) kac.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Your results are ready", shadowOf(notification).getContentText());
		assertEquals(MainTabActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		deliver(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		assertEquals("New Message: Server deleted 3 pending messages", ShadowToast.getTextOfLatestToast());
		// No notification may remain, so the one the payload message posted must be gone after the
		// deleted_messages delivery.
		assertEquals(0, shadowOf(manager).getAllNotifications().size());

		// The error code picks the toast: ACCOUNT_MISSING is reported as a failure,
		// SERVICE_NOT_AVAILABLE as recoverable.
		deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		assertEquals("New Message: Could not register: ACCOUNT_MISSING", ShadowToast.getTextOfLatestToast());
		deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("New Message: Recoverable error: SERVICE_NOT_AVAILABLE", ShadowToast.getTextOfLatestToast());
	}

	/** The push service hands the intent to the app's GCMIntentService. */
	private static void deliver(Intent intent) throws Exception {
		// startCommand runs onStartCommand, which for an IntentService hands the intent to its own
		// worker, so handling may still be under way when get() returns.
		final GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		// An IntentService stops itself once its queue is empty, so isStoppedBySelf turning true
		// means this intent has been handled.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
		Phone.settle(50);
	}
}
