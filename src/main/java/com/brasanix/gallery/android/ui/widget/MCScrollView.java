package com.brasanix.gallery.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every change of its scroll position to a listener.
 */
public class MCScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;

	public MCScrollView(Context context) {
		super(context);
	}

	public MCScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The current position is reported at once, so the listener knows where the view stands
	 * (e.g. at the top, where pull-down may start) before the first scroll.
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, getScrollX(), getScrollY(), getScrollX(),
					getScrollY());
		}
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	/**
	 * 滚动监听.
	 */
	public interface ScrollViewListener {

		public void onScrollChanged(MCScrollView scrollView, int x, int y, int oldx, int oldy);

	}
}
