/*
 * Pull-down view whose gesture is gated by the canPullDown flag instead of the base class's
 * list-position checks. When the flag is off, each scroll reports handled without moving.
 */
package com.brasanix.gallery.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MCPullDownScrollView extends MCPullDownView {
	public boolean isCanPullDown() {
		return canPullDown;
	}

	public void setCanPullDown(boolean canPullDown) {
		this.canPullDown = canPullDown;
	}

	public MCPullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MCPullDownScrollView(Context context) {
		super(context);
	}

	private boolean canPullDown;

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Halves the drag so the header follows at half finger speed, e.g. 20 px becomes 10 px.
		distanceY = (float) (distanceY * 0.5);
		boolean reval = true;
		if (isCanPullDown()) {
			reval = move(distanceY, true);
		}
		return reval;
	}

}
