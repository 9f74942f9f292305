/*
 * Base for list screens with pull-to-refresh. initListView binds the MCPullDownView and the
 * ListView, registers this activity as the update handle, and loads the last refresh time saved
 * under the activity's class name. onHeadLoading starts the update and disables pulling. The
 * subclass calls endUpdate when its data is ready, which saves the current time and enables
 * pulling again. resetPullDownView ends a pull that is not in state 1.
 */
package com.brasanix.gallery.android.ui.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brasanix.gallery.android.db.SharedPreferencesDB;
import com.brasanix.gallery.android.ui.widget.MCPullDownView;
import com.brasanix.gallery.android.util.DateUtil;

import java.util.Calendar;

/**
 * 支持下拉更新Activity基类
 */
public abstract class BasePullDownListActivity extends BaseFragmentActivity
		implements MCPullDownView.UpdateHandle {
	protected MCPullDownView mPullDownView;
	protected ListView mListView;
	/**
	 * Epoch milliseconds of the last finished refresh; 0 means none has been recorded.
	 */
	protected Long mLastUpdateDate;

	// 设置ListView组件
	protected void initListView() {
		// The guard stops repeated calls from binding listeners a second time.
		if (mPullDownView == null || mListView == null) {
			// 对PullDownListView设置更新事件响应
			mPullDownView = (MCPullDownView) findViewById(galleryResource
					.getViewId("mc_gallery_pd_list"));
			mPullDownView.setUpdateHandle(this);

			mListView = (ListView) findViewById(galleryResource
					.getViewId("mc_gallery_lv"));

			// 上次更新时间
			mLastUpdateDate = SharedPreferencesDB.getInstance(
					BasePullDownListActivity.this).getListLastUpdateDate(
					BasePullDownListActivity.this.getClass().getName());

			// 提示"最新更新"+时间
			if (mLastUpdateDate != 0) {
				mPullDownView.setUpdateDate(timeToString(mLastUpdateDate));
			}

			// An upward drag (deltaY below 0) ends the pull unless the view is in state 1. For
			// example, a touch down at y=300 that moves to y=280 gives -20 and ends the pull.
			// Returning false lets the list scroll normally.
			mListView.setOnTouchListener(new View.OnTouchListener() {

				int mMotionY = 0;
				int deltaY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					int y = (int) event.getY();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: // 按下
						mMotionY = y;
						break;

					case MotionEvent.ACTION_UP: // 抬起
						break;

					case MotionEvent.ACTION_MOVE: // 滑动
						deltaY = y - mMotionY;
						if (deltaY < 0) {
							// 状态1：正在更新
							if (mPullDownView.getState() != 1) {
								mPullDownView.end();
							}
						}
						break;
					}
					return false;
				}
			});
		}
	}

	/**
	 * 重置下拉列表动画的状态
	 */
	protected void resetPullDownView() {
		// 重置下拉时ListView下拉效果状态
		if (mPullDownView != null
				&& mPullDownView.getState() != 1) {
			mPullDownView.end();
		}
	}

	/**
	 * 更新完毕，重新设置列表
	 */
	protected void endUpdate() {
		// 更新最后更新时间
		mLastUpdateDate = System.currentTimeMillis();
		SharedPreferencesDB.getInstance(BasePullDownListActivity.this)
				.updateListLastUpdateDate(
						BasePullDownListActivity.this.getClass().getName(),
						mLastUpdateDate);

		if (mPullDownView != null) {
			// 结束下拉刷新
			mPullDownView.endUpdate(timeToString(mLastUpdateDate));
			mPullDownView.setEnable(true);
		}

	}

	public void onHeadLoading() {
		// Does nothing before initListView has bound both views.
		if (mPullDownView == null || mListView == null) {
			return;
		}
		mPullDownView.update();
		mPullDownView.setEnable(false);
	}

	/**
	 * Up to 60000 ms ago gives the "just now" string; later times are formatted. A time of 0 is
	 * older than that but fails the time > 0 check, so it gives an empty string.
	 */
	protected String timeToString(long time) {
		String timeString = "";
		long updateDate = Calendar.getInstance().getTimeInMillis()
				- time;
		if (updateDate <= (long) 1000 * 60) {
			timeString = getResources().getString(
					galleryResource.getStringId("mc_gallery_just_now"));
		} else {
			if (time > 0) {
				timeString = DateUtil.getFormatTime(time);
			}
		}
		return timeString;
	}
}
