package com.brasanix.gallery.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Loading indicator: spins its own picture (the background, e.g. "loading1") around its centre.
 */
public class MCProgressBar extends ImageView {

	private RotateAnimation rotateAnimation;

	public MCProgressBar(Context context) {
		super(context);
		init();
	}

	public MCProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
	}

	/**
	 * Makes the indicator visible and starts spinning.
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		startAnimation(rotateAnimation);
	}

	/**
	 * Stops spinning and removes the indicator from the layout.
	 */
	public void hide() {
		stop();
		setVisibility(View.GONE);
	}

	/**
	 * Stops spinning; the visibility is left as it is.
	 */
	public void stop() {
		clearAnimation();
	}
}
