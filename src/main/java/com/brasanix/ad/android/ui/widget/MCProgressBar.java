/*
 * Shows and hides a view whose background animation runs only while it is visible.
 */
package com.brasanix.ad.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading mark: its background (for example an animation-list such as mc_ad_loading) is shown
 * and, when it is an animation, run by show(), and stopped and hidden by hide().
 */
public class MCProgressBar extends View {

	public MCProgressBar(Context context) {
		super(context);
	}

	public MCProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show() {
		// The view is made visible before the animation starts. A background that is not an
		// AnimationDrawable, or no background at all, is simply shown.
		setVisibility(View.VISIBLE);
		Drawable background = getBackground();
		if (background instanceof AnimationDrawable) {
			((AnimationDrawable) background).start();
		}
	}

	public void hide() {
		Drawable background = getBackground();
		// Stopped first, so a hidden view leaves no animation running.
		if (background instanceof AnimationDrawable) {
			((AnimationDrawable) background).stop();
		}
		setVisibility(View.GONE);
	}

}
