/*
 * Builds a menu screen with the menu layout under an ImageView that shows the picture
 * SlideoutActivity.prepare took. It then slides that picture sideways to uncover the menu, and
 * back to hide it. prepare must run before activate, because activate reads the shared static
 * picture and width. activate must run before open or close, because it sets mCover and mShift,
 * which they use. Closing, which a tap on the picture also does, finishes the hosting activity
 * only after the slide back ends.
 */
package com.mitavex.KPJHealth.slideout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitavex.KPJHealth.R;

/** Lays the menu under the picture of the screen and slides the picture aside and back. */
public class SlideoutHelper {
	private static final int DURATION = 300;
	private final Activity mActivity;
	private ImageView mCover;
	private int mShift;

	public SlideoutHelper(Activity activity) {
		mActivity = activity;
	}

	/** Sets the menu's container and the cover picture as the activity's content. */
	public void activate() {
		FrameLayout root = new FrameLayout(mActivity);
		mActivity.getLayoutInflater().inflate(R.layout.hospitalfragmentactivity, root, true);
		mCover = new ImageView(mActivity);
		mCover.setScaleType(ImageView.ScaleType.FIT_XY);
		mCover.setImageBitmap(SlideoutActivity.sCoverBitmap);
		mCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		root.addView(mCover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mActivity.setContentView(root);
		// The picture moves right by the screen width less the part meant to stay visible: a
		// 480-pixel screen with sWidth 80 gives a 400-pixel slide.
		mShift = mActivity.getResources().getDisplayMetrics().widthPixels - SlideoutActivity.sWidth;
	}

	public void open() {
		slide(0, mShift, null);
	}

	/** Slides the picture back over the menu, then closes the menu. */
	public void close() {
		slide(mShift, 0, new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}
		});
	}

	private void slide(int from, int to, final Runnable after) {
		TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
		animation.setDuration(DURATION);
		// Keeps the picture where the slide ends; without it the view would jump back to its
		// starting position.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (after != null)
					after.run();
			}
		});
		mCover.startAnimation(animation);
	}
}
