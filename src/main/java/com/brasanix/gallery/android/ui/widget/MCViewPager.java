/*
 * ViewPager whose swiping can be switched off with setScroll(false); while it is off, the pager
 * neither intercepts touches from its children nor pages on its own touches.
 */
package com.brasanix.gallery.android.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MCViewPager extends ViewPager {

	private boolean isScroll = true;

	public MCViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MCViewPager(Context context) {
		super(context);
	}

	public boolean isScroll() {
		return isScroll;
	}

	public void setScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean touchResult = true;
		// Any exception from the superclass is swallowed and the default result is returned.
		try {
			if (isScroll()) {
				touchResult = super.onTouchEvent(ev);
			} else {
				// Reports the event as consumed so it goes no further up the view tree, while the
				// pager stays on its current page.
				touchResult = true;
			}
		} catch (Exception e) {
		}
		return touchResult;
	}

	// 拦截触摸类型事件的分发
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean interceptTouchResult = false;
		try {
			if (isScroll()) {
				interceptTouchResult = super.onInterceptTouchEvent(ev);
			} else {
				// Returning false lets child views keep receiving the touch stream.
				interceptTouchResult = false;
			}
		} catch (Exception e) {
		}
		return interceptTouchResult;
	}
}
