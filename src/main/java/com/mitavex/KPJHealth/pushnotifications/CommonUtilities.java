/*
 * Broadcasts a message under one action, so any receiver registered for DISPLAY_MESSAGE_ACTION can
 * read the text from the EXTRA_MESSAGE extra.
 */
package com.mitavex.KPJHealth.pushnotifications;

import android.content.Context;
import android.content.Intent;

/** Shares GCM messages with the screens that show them. */
public final class CommonUtilities {
	public static final String DISPLAY_MESSAGE_ACTION = "com.mitavex.KPJHealth.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";

	private CommonUtilities() {
	}

	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		// Delivery is asynchronous: the call returns before any receiver runs.
		context.sendBroadcast(intent);
	}
}
