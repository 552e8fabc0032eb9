package com.mitavex.KPJHealth.slideout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Keeps a picture of the current screen for the menu to slide aside. */
public class SlideoutActivity {
	static Bitmap sCoverBitmap = null;
	static int sWidth = -1;

	/** Takes a picture of the view with the given id; width is how much of it stays visible. */
	public static void prepare(Activity activity, int id, int width) {
		View view = activity.findViewById(id);
		sCoverBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(sCoverBitmap));
		sWidth = width;
	}
}
