/*
 * Keeps one line of text within the view's width by lowering its size a pixel at a time from the
 * size set at creation, each time the text or the width changes.
 */
package com.mitavex.KPJHealth.widget.GroupedTextView;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A one-line TextView that shrinks its text until it fits its width. */
public class AutoFitTextView extends TextView {
	private static final float MIN_TEXT_SIZE = 8;
	private float maxTextSize;

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
		setSingleLine();
	}

	private void refitText(String text, int textWidth) {
		// Before the first layout the width is 0, so nothing is fitted until onSizeChanged passes
		// a real width.
		if (textWidth <= 0)
			return;
		int available = textWidth - getPaddingLeft() - getPaddingRight();
		Paint paint = new Paint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		// The 8 sp floor in pixels: with scaledDensity 2.0 it is 16 px, and text that still
		// overflows at that size is left as it is.
		float minSize = MIN_TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity;
		while (size > minSize && paint.measureText(text) > available) {
			size -= 1;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw)
			refitText(getText().toString(), w);
	}
}
