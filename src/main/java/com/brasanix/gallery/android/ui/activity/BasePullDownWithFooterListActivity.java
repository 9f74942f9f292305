/*
 * Adds a load-more footer to the pull-down list. initListView casts the bound list to
 * MCRefreshListView, so that view in the layout must be one, or a ClassCastException follows. Each
 * footer callback sets the footer state or text, then sets pull-to-refresh: onFooterLoading
 * disables it and every other callback enables it, so a header refresh cannot start while the
 * footer is loading. All of these do nothing until initListView has run.
 */
package com.brasanix.gallery.android.ui.activity;

import com.brasanix.gallery.android.ui.widget.MCPullDownView;
import com.brasanix.gallery.android.ui.widget.MCRefreshListView;

/**
 * 支持下拉更新Activity基类
 */
public abstract class BasePullDownWithFooterListActivity extends
		BasePullDownListActivity implements MCPullDownView.UpdateHandle,
		MCRefreshListView.onFooterListener {
	protected MCRefreshListView mRefreshListView;

	// 设置ListView组件
	protected void initListView() {
		super.initListView();

		// Footer需要的设备
		mRefreshListView = (MCRefreshListView) mListView;
		mRefreshListView.setOnFooterListener(this);
	}

	protected void addFooterView() {
		// Each footer helper does nothing before initListView, so callers need no null checks.
		if (mRefreshListView != null) {
			mRefreshListView.addFooterView();
		}
	}

	protected void setFooterVisible() {
		if (mRefreshListView != null) {
			mRefreshListView.setFooterVisible();
		}
	}

	protected void goneFooter() {
		if (mRefreshListView != null) {
			mRefreshListView.goneFooter();
		}
	}

	/**
	 * Footer已经准备好了，可以刷新了
	 *       在使用前请先添加Footer
	 * 
	 *       {@link #addFooterView() addFooterView()}
	 * 
	 */
	public void onFooterReady() {
		if (mPullDownView == null || mRefreshListView == null) {
			return;
		}
		mRefreshListView.updateFooterState(MCRefreshListView.FOOTER_MORE);
		mPullDownView.setEnable(true);
	}

	/**
	 * Footer正在刷新中
	 */
	public void onFooterLoading() {
		// Disabling the pull-down stops a header refresh from starting during a footer load.
		if (mPullDownView == null || mRefreshListView == null) {
			return;
		}
		mRefreshListView.updateFooterState(MCRefreshListView.FOOTER_LOADING);
		mPullDownView.setEnable(false);
	}

	/**
	 * Footer数据已经刷新完成
	 */
	public void onFooterLoaded() {
		if (mPullDownView == null || mRefreshListView == null) {
			return;
		}
		mRefreshListView.updateFooterState(MCRefreshListView.FOOTER_LOADED);
		mPullDownView.setEnable(true);
	}

	/**
	 * Footer了，还没有达到刷新的条件
	 *       注意：在使用前，请先添加footer {@link #addFooterView()
	 *       addFooterView()}
	 */
	public void onFooterMore() {
		if (mPullDownView == null || mRefreshListView == null) {
			return;
		}
		mRefreshListView.updateFooterState(MCRefreshListView.FOOTER_MORE);
		mPullDownView.setEnable(true);
	}

	/**
	 * 
	 * 描述: 设置Footer节点显示内容. 注意：在使用前，请先添加footer {@link #addFooterView()}
	 * 
	 * @param footerText
	 *            String
	 */
	public void setFooterContent(String footerText) {
		// Changing the footer text also enables pull-to-refresh again.
		if (mPullDownView == null || mRefreshListView == null) {
			return;
		}
		mRefreshListView.setFooterContent(footerText);
		mPullDownView.setEnable(true);

	}

	/**
	 * 
	 * 描述: 设置Footer节点显示内容. 注意：在使用前，请先添加footer {@link #addFooterView()}
	 * 
	 * @param resId
	 *            int，资源ID
	 */
	public void setFooterContent(int resId) {
		if (mPullDownView == null || mRefreshListView == null) {
			return;
		}
		mRefreshListView.setFooterContent(resId);
		mPullDownView.setEnable(true);

	}
}
