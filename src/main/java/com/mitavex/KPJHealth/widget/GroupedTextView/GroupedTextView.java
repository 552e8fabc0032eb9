package com.mitavex.KPJHealth.widget.GroupedTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView of a group of texts. */
public class GroupedTextView extends TextView {

	public GroupedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
