/*
 * Runs the launch sequence. While online it asks KPJApplicationController to load server data,
 * then registers for GCM, marks as viewed the item an opened notification pointed at, and
 * recalculates notifications. After about a second on a background thread it routes the user: to
 * PromoScreenNew on first run or when an unviewed promo has an image, otherwise to MainTabActivity
 * if registered, or to the registration fragment activity if not. Every step uses the controller's
 * database.
 */
package com.mitavex.KPJHealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitavex.KPJHealth.HomeTabActivities.RegisterForm;
import com.mitavex.KPJHealth.Items.PromoscreenItem;

import org.json.JSONException;

public class SplashScreen extends Activity {
	ImageView splashImage;

	protected int splashTime = 1000;// time to display the splash screen in ms

	Context context;
	KPJApplicationController kac;
	RegisterForm registerform;

	boolean isNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		kac = (KPJApplicationController) getApplicationContext();
		context = getApplicationContext();
		try {
			// An offline launch skips the server refresh and shows a toast, but still goes on with
			// GCM registration and routing.
			if (kac.isNetworkAvailable()) {
				kac.loadServerJSONData();
			} else {
				Toast.makeText(this, "No Internet Connection",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
		}

		kac.GCMRegister();

		// ========================================================================================
		/* marks the item opened from a notification as viewed */
		
		
		try{
		// A normal launch has no extras, so getExtras() is null; the exception is caught and
		// isNotification stays false.
		isNotification = getIntent().getExtras().getBoolean("isNotification",
				false);
		kac.log("Entering in to the notification " + isNotification);
		
		}catch (Exception e) {
		}

		if (isNotification) {
			SQLiteDatabase db = kac.getDB();
			// A missing extra gives itemId 0.
			int itemID = getIntent().getExtras().getInt("itemId");
			String tableName = getIntent().getExtras().getString("tableName");
			String tableId = "";
			// Maps the table name to its id column. For example, tableName "Healthtip" with itemId
			// 7 runs "update Healthtip set isView=1 where healthtipid=7". Any other name leaves
			// tableId empty, and no update runs.
			if (tableName.equals("NewsEvent")) {
				tableId = "newseventid";
			} else if (tableName.equals("Healthtip")) {
				tableId = "healthtipid";
			} else if (tableName.equals("Appointment")) {
				tableId = "appointmentid";
			}
			try {
				if (!tableId.equals("")) {
					db.execSQL("update " + tableName + " set isView=1 where "
							+ tableId + "=" + itemID);

				}
			} catch (Exception e) {
			}
		}

		// ========================================================================================

		kac.calculateNotification();

		// thread for displaying the SplashScreen
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					while (waited < splashTime) {
						sleep(100);
						waited += 100;
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					if (!isFinishing()) // not when the user left with Back
						PromoscreenData();

					// Finishing after routing takes the splash off the back stack, so Back from
					// the next screen does not return here.
					finish();
				}
			}
		};
		splashThread.start();

	}
	
	/** Promo Screen **/
	public void PromoscreenData() {
		kac.log("Enetring inside promoscreen");
		SQLiteDatabase db = kac.getDB();
		String where_condition = "isView=0";
		// Unviewed promos come back newest first, by highest promoscreenid, and only the first row
		// is used.
		Cursor c = db.query("Promoscreen", null, where_condition, null, null,
				null, "promoscreenid DESC");
		PromoscreenItem promoscreenitem = new PromoscreenItem();
		// With no row, the item keeps its default fields.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			kac.log("image files = "
					+ c.getString(c.getColumnIndex("image")));
			promoscreenitem.setPromoscreen_id(c.getInt(c
					.getColumnIndex("promoscreenid")));
			promoscreenitem.setImage(c.getString(c.getColumnIndex("image")));
			promoscreenitem.setImage_name(c.getString(c
					.getColumnIndex("image_name")));
			promoscreenitem.setDetail(c.getString(c.getColumnIndex("detail")));

		}
		c.close();

		SharedPreferences sp = this.getSharedPreferences("PREFERENCE",
				MODE_PRIVATE);
		// The flag defaults to true when absent, and this class only reads it, so the first-run
		// branch is taken until false is stored under "firstrun".
		boolean firstrun = sp.getBoolean("firstrun", true);

		if (firstrun) {
			// This branch does not call finish itself; the splash thread's finish() ends the
			// activity afterwards.
			Intent promoscreenIntent = new Intent(this, PromoScreenNew.class);
			promoscreenIntent.putExtra("PromoscreenImage", promoscreenitem);
			startActivity(promoscreenIntent);
		} else {
			// An empty image means there is no promo to show, so the user goes straight to the
			// main tabs or to registration.
			if (promoscreenitem.getImage().equals("")) {

				if (kac.getRegisterStatus(this)) {
					startActivity(new Intent(this, MainTabActivity.class));

					finish();

				} else {
					Intent intent = new Intent(SplashScreen.this,
							PromoScreenNew.PromoscreenFragmentActivity.class);
					intent.putExtra("Promoscreen", "PromoData");
					startActivity(intent);
					finish();
				}
			} else {
				if (kac.getImagesLocation() + "/"
						+ promoscreenitem.getImage_name() != null) {
					Intent promoscreenIntent = new Intent(this,
							PromoScreenNew.class);
					promoscreenIntent.putExtra("PromoscreenImage",
							promoscreenitem);
					startActivity(promoscreenIntent);
					finish();

				} else {
					if (kac.getRegisterStatus(this)) {
						startActivity(new Intent(this, MainTabActivity.class));

						finish();
					} else {
						// When RegisterForm.isRegister is not 0, nothing is started here and the
						// splash just finishes.
						if (RegisterForm.isRegister == 0) {

							Intent intent = new Intent(SplashScreen.this,
									PromoScreenNew.PromoscreenFragmentActivity.class);
							intent.putExtra("Promoscreen", "PromoData");
							startActivity(intent);
							finish();
						}

					}
				}

			}
		}

	}

	

	/** END of Promo Screen **/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing here makes isFinishing() true, so the splash thread skips routing when its
		// wait ends.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		new PromoscreenItem().setImage(null);
		if (splashImage != null) {
			splashImage.setImageResource(0);
		}

	}

}
