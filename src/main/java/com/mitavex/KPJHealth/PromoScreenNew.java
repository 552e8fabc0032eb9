/*
 * Shows a promotional image described by the PromoscreenItem in the launching intent. The image is
 * read from the app's images folder, with a bundled drawable as fallback. Tapping the image or the
 * close icon records the promo as viewed in the Promoscreen table. A registered user then goes to
 * MainTabActivity, and an unregistered one goes to the nested PromoscreenFragmentActivity, which
 * hosts RegisterForm.
 */
package com.mitavex.KPJHealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.mitavex.KPJHealth.HomeTabActivities.RegisterForm;
import com.mitavex.KPJHealth.Items.PromoscreenItem;

public class PromoScreenNew extends Activity {
	ImageView splashImage;
	Animation rotation, rotation1;

	protected int splashTime = 4000; // time to display the splash screen in ms
	ImageView closeImage;
	PromoscreenItem promoscreenItem;
	Context context;
	KPJApplicationController kac;
	SQLiteDatabase db;
	RegisterForm registerform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promoscreennew);

		/* finding the views from XML */
		splashImage = (ImageView) findViewById(R.id.splashimage1);
		closeImage = (ImageView) findViewById(R.id.image);

		// The launching intent must carry a serialized PromoscreenItem under "PromoscreenImage";
		// SplashScreen supplies it.
		promoscreenItem = (PromoscreenItem) getIntent().getExtras()
				.getSerializable("PromoscreenImage");
		kac = (KPJApplicationController) getApplicationContext();

		try {

			db = kac.getDB();

			// decodeFile returns null when the file is missing or cannot be decoded, which
			// triggers the drawable fallback below.
			Bitmap bitmap = BitmapFactory.decodeFile(kac.getImagesLocation()
					+ "/" + promoscreenItem.getImage_name());

			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.promo_screen);
			}
			splashImage.setImageBitmap(bitmap);

			closeImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marking the promo viewed first keeps SplashScreen's isView=0 query from
					// choosing it again on a later launch.
					PromoscreenClick();

					// Only the registered path finishes this activity; the registration screen is
					// stacked on top, so Back returns to the promo.
					if (kac.getRegisterStatus(PromoScreenNew.this)) {
						startActivity(new Intent(PromoScreenNew.this,
								MainTabActivity.class));

						finish();

					} else {
						Intent intent = new Intent(PromoScreenNew.this,
								PromoscreenFragmentActivity.class);
						intent.putExtra("Promoscreen", "PromoData");
						startActivity(intent);

					}

				}
			});

			splashImage.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() != MotionEvent.ACTION_DOWN) // a tap goes on once, at its first touch
						return true;

					PromoscreenClick();

					if (kac.getRegisterStatus(PromoScreenNew.this)) {
						startActivity(new Intent(PromoScreenNew.this,
								MainTabActivity.class));

						finish();

					} else {
						Intent intent = new Intent(PromoScreenNew.this,
								PromoscreenFragmentActivity.class);
						intent.putExtra("Promoscreen", "PromoData");
						startActivity(intent);

					}
					return true;
				}
			});

		} catch (Exception e) {
		}

	}

	/**
	 * Splits src into two side-by-side strips of equal width and full height, kept in the first
	 * two slots of a 50-slot array while the rest stay null. For a source 101 pixels wide, the
	 * strips start at x=0 and x=50 and are each 50 wide, so the last column is dropped. An error
	 * stops the loop and leaves the later slots null.
	 */
	public Bitmap[] createBitmaps(Bitmap src) {
		Bitmap bmp[] = new Bitmap[50];
		int pieces = 2;
		int width, height;
		width = src.getWidth();
		height = src.getHeight();

		for (int i = 0; i < pieces; i++) {
			try {
				bmp[i] = Bitmap.createBitmap(src, i * width / pieces, 0, width
						/ pieces, height);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				break;

			} catch (Exception e) {
				break;
			}
		}
		return bmp;
	}

	/**
	 * This method is used for set promo screen is view
	 * 
	 * */

	private void PromoscreenClick() {

		// The id is appended as a number, so only that one Promoscreen row gets isView set to 1.
		db.execSQL("UPDATE Promoscreen set isView=1 where promoscreenid= "
				+ promoscreenItem.getPromoscreen_id());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the promo screen and consumes the key, so no default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			System.out.println("I am in Back pressed in mainTabactivity");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static class PromoscreenFragmentActivity extends FragmentActivity {

		@Override
		protected void onCreate(Bundle arg0) {
			super.onCreate(arg0);
			setContentView(R.layout.hospitalfragmentactivity);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			// RegisterForm receives "Promoscreen"="PromoData" as its argument, the same pair
			// placed on the launching intents above.
			Fragment fragmeant = new RegisterForm();
			Bundle bundle = new Bundle();
			bundle.putString("Promoscreen", "PromoData");
			fragmeant.setArguments(bundle);
			fragmentTransaction.add(
					R.id.frgamentactivity_container, fragmeant);

			if (arg0 == null) // when restored, the fragment manager brings the fragment back itself
				fragmentTransaction.commit();
		}

	}

}
