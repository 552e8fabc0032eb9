package com.mitavex.KPJHealth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * BroadcastReceiever which will listen to the incoming Registeration
 * notification
 */
public class GCMRegisterationReciever extends BroadcastReceiver {
	static final String EXTRA_MESSAGE = "message";
	KPJApplicationController ac;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Throws if the broadcast carries no extras.
		String newMessage = intent.getExtras().getString(EXTRA_MESSAGE);

		// The cast holds only while the application class is KPJApplicationController.
		ac = (KPJApplicationController) context.getApplicationContext();
		// Waking up mobile if it is sleeping
		WakeLocker.acquire(context.getApplicationContext());
		ac.log("New Message =" + newMessage);
		Toast.makeText(ac.getApplicationContext(),
				"New Message: " + newMessage, Toast.LENGTH_LONG).show();

		WakeLocker.release();
	}
}
