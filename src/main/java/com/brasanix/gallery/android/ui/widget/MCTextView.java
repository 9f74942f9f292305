/*
 * TextView that applies the shared MCTypeFace font only when inflated through the two-argument
 * (context, attrs) constructor; the other two constructors keep the default typeface.
 */
package com.brasanix.gallery.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MCTextView extends TextView {

	public MCTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MCTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(MCTypeFace.getInstance(context).getTypeFace());
	}

	public MCTextView(Context context) {
		super(context);
	}
}
