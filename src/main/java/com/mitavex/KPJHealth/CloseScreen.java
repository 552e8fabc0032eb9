/*
 * Shows the splash layout with a closing toast, then a background thread waits about one second
 * and ends both the activity and the whole process.
 */
package com.mitavex.KPJHealth;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class CloseScreen extends Activity {

	protected int splashTime = 1000; // time to display the splash screen in ms
	KPJApplicationController kac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		Toast.makeText(this, "Closing the Application", Toast.LENGTH_SHORT)
				.show();

		// thread for displaying the SplashScreen
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// With splashTime at 1000 this loop sleeps ten times at 100 ms each.
					while (waited < splashTime) {
						sleep(100);
						waited += 100;
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					finish();
					// This sits in the finally block, so the process is ended even if the wait is
					// interrupted.
					System.exit(0);
				}
			}
		};
		splashThread.start();

	}

}
