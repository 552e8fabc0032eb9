/*
 * Receives Google Cloud Messaging callbacks and turns them into feedback for the user.
 * Registration, unregistration and error events are shown through CommonUtilities.displayMessage,
 * while an incoming message's "payload" extra becomes a system notification that opens
 * MainTabActivity. When the server reports deleted messages, the count is shown and all of the
 * app's notifications are cancelled. Most callbacks catch and drop exceptions, so a display
 * failure does not leave the service.
 */
package com.mitavex.KPJHealth;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mitavex.KPJHealth.pushnotifications.CommonUtilities;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

	Context context;

	public GCMIntentService() {
		// The GCM base class is given the sender id that KPJApplicationController holds.
		super(KPJApplicationController.SENDER_ID);
		System.out.println("enetering in to gcm intent..");
	}

	/**
	 * Method called on device registered
	 * */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		try {
			System.out.println("Device registered: regId = " + registrationId);
			CommonUtilities.displayMessage(context,
					"Your device registred with GCM");
			System.out.println("Device registered  : ");
		} catch (Exception e) {
		}
	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		try {
			CommonUtilities.displayMessage(context,
					getString(R.string.gcm_unregistered));

		} catch (Exception e) {
		}
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			System.out.println("Reciedved msg in gcm ");
			// A message without extras throws here, and the catch below drops it without posting a
			// notification.
			String payload = intent.getExtras().getString("payload");

			System.out.println("payload in gcm = " + payload);

			addNotification(context, payload);
			System.out.println("After notification message ");

		} catch (Exception e) {
			
		}
	}

	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		try {
			Log.i(TAG, "Received deleted messages notification");
			String message = getString(R.string.gcm_deleted, total);
			CommonUtilities.displayMessage(context, message);
			// After telling the user how many messages the server dropped, this clears every
			// notification the app has posted.
			removeNotification();
		} catch (Exception e) {
		}
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		// Unlike the other callbacks, this one has no try block, so an exception from
		// displayMessage propagates.
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		System.out.println("Entering in to the onRecoverable error : ");
		try {
			// log message
			Log.i(TAG, "Received recoverable error: " + errorId);
			CommonUtilities.displayMessage(context, getString(
					R.string.gcm_recoverable_error, errorId));
		} catch (Exception e) {
		}
		// Returning the base result keeps the library's own decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private void addNotification(Context context, String payload) {

		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.kpj_app_logo)
					.setContentTitle("KPJHealth Notification")
					.setContentText(payload);
			Intent notificationIntent = new Intent(
					context.getApplicationContext(), MainTabActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
			// PendingIntent to MainTabActivity, updated in place rather than duplicated.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Auto-cancel removes the notification once the user taps it.
			builder.setAutoCancel(true);
			builder.setContentIntent(contentIntent);
			NotificationManager manager = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);
			// The id is the current time in ms truncated to int. Messages arriving at different
			// moments therefore get separate notifications instead of replacing one another.
			manager.notify((int) System.currentTimeMillis(), builder.build());

		} catch (Exception e) {
			
		}

	}

	private void removeNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

}
