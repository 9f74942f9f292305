/*
 * Paged list of gallery items with ads mixed in; subclasses supply the data source, the ad start
 * position and their own data setup. onRefresh loads page 1 and replaces the list, onLoadMore
 * loads the next page and appends it, both through AsyncTasks that fetch items and request ads on
 * a worker thread, then update the shared adapter and footer on the UI thread. currentPage is
 * shared state: set to 1 by refresh, raised before a load-more and rolled back when that load
 * fails. The first item of a result carries any error code and the total count for the whole
 * query.
 */
package com.brasanix.gallery.android.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.ui.activity.adapter.GalleryInfoAdapter;
import com.brasanix.gallery.android.util.MCGalleryErrorUtil;
import com.brasanix.gallery.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseMyActivity extends BasePullDownWithFooterListActivity
		implements MCConstant,MCAdInitDataDelegate {
	
	private LayoutInflater inflater;
	private GalleryInfoAdapter galleryInfoAdapter;
	private int currentPage = 1;
	private boolean hasFooter=false;
	private List<GalleryModel> galleryModels = new ArrayList<GalleryModel>();
	protected TextView titleText;
	private ImageButton backBtn;
	private MCAdHelper mcAdHelper;
	protected GalleryService galleryService;
	/**
	 * Items requested per page; also fed to the ad position calculation.
	 */
	private int pageSize = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate has already run initViews, so these are created after the list view
		// exists; the adapter is attached later by the first refresh.
		inflater = LayoutInflater.from(this);
		mcAdHelper = new MCAdHelper(this);
		galleryService = new GalleryServiceImpl(this);
		galleryInfoAdapter = new GalleryInfoAdapter(this, galleryModels, galleryResource,mHandler,this,mcAdHelper,inflater,pageSize);
		
		// The first load starts as soon as the activity is created.
		onRefresh();
	}

	@Override
	protected abstract void initData();

	@Override
	protected void initViews() {
		setContentView(galleryResource.getLayoutId("mc_gallery_user_base_activity"));

		titleText = (TextView) findViewById(galleryResource.getViewId("mc_gallery_title_text"));
		backBtn = (ImageButton) findViewById(galleryResource.getViewId("mc_gallery_back_btn"));
		initListView();

	}

	protected abstract void initSpecialViews();

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onRefresh() {
		 new RefreshTask().execute(pageSize);
		
	}
	private class RefreshTask extends AsyncTask<Integer, Void, List<GalleryModel>> {
		
		@Override
		protected void onPreExecute() {
			// Reset on the UI thread before doInBackground reads currentPage on the worker thread.
			currentPage = 1;
			onHeadLoading();
			mRefreshListView.setSelection(0);
			// Clears the adapter's ad map, so ads from earlier pages are dropped on refresh.
			initDataOnPreExecute();
		}

		@Override
		protected List<GalleryModel> doInBackground(Integer... params) {
			int pageSize =  params[0];
			// Runs off the UI thread; both the item fetch and the ad request start here.
			List<GalleryModel> galleryList = getGalleryInfoModels( currentPage, pageSize);
			getDataDoInBackground(galleryList, currentPage);
			return galleryList;
		}

		@Override
		protected void onPostExecute(List<GalleryModel> result) {
			super.onPostExecute(result);
			// The footer is added and the adapter attached only on the first finished refresh,
			// footer first, then adapter.
			if (!hasFooter) {
				hasFooter = true;
				addFooterView();
				mRefreshListView.setAdapter(galleryInfoAdapter);
			}
			setFooterVisible();
			if (result != null) {
				// An empty result clears the adapter, marks loading as finished and tells the user
				// there is no data.
				if (result.isEmpty()) {
					onFooterLoaded();
					galleryInfoAdapter.setGalleryModels(result);
					galleryInfoAdapter.notifyDataSetInvalidated();
					galleryInfoAdapter.notifyDataSetChanged();
					warnMessageById("mc_gallery_warn_no_such_data");
				} else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
					// An error code in the first item means failure: the message is shown, the
					// footer offers more so the user can retry, and the old galleryModels stay.
					warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(BaseMyActivity.this, result
							.get(0).getErrorCode()));
					onFooterMore();
				} else {
					updateDataOnPostExecute(result);
					galleryInfoAdapter.setGalleryModels(result);
					galleryInfoAdapter.notifyDataSetInvalidated();
					galleryInfoAdapter.notifyDataSetChanged();
					// Example: totalNum 120 with page size 50; the refresh returns 50 items, 120 >
					// 50, so the footer offers more.
					if (result.get(0).getTotalNum() > result.size()) {
						onFooterMore();
					} else {
						onFooterLoaded();
					}
					// Kept so load-more can append to it.
					galleryModels = result;
				}
			} else {
				// A null result only shows the warning; list and footer stay as they were.
				warnMessageById("mc_gallery_warn_no_such_data");
			}
			endUpdate();
		}
	}

	@Override
	public void onLoadMore() {
		new MoreTask().execute(pageSize);
		
	}
	private class MoreTask extends AsyncTask<Integer, Void, List<GalleryModel>> {
		@Override
		protected void onPreExecute() {
			onFooterLoading();
			// Raised before the worker thread reads it, so the next page is requested.
			currentPage++;
		}

		@Override
		protected List<GalleryModel> doInBackground(Integer... params) {
			int pageSize =  params[0];
			List<GalleryModel> galleryList = getGalleryInfoModels( currentPage, pageSize);
			getDataDoInBackground(galleryList, currentPage);
			return galleryList;
		}

		@Override
		protected void onPostExecute(List<GalleryModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.isEmpty()){
					// An empty page keeps the raised page number and only marks loading as
					// finished.
					onFooterLoaded();
				}
				else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
					// The failed page is rolled back so the next load-more asks for the same page
					// again.
					currentPage--;
					Toast.makeText(
							BaseMyActivity.this,
							MCGalleryErrorUtil.convertErrorCode(
									BaseMyActivity.this, result.get(0)
											.getErrorCode()), Toast.LENGTH_SHORT)
							.show();
					onFooterMore();
				} else {
					updateDataOnPostExecute(result);
					// A new list of old plus new items replaces galleryModels after the adapter is
					// updated.
					List<GalleryModel> list = new ArrayList<GalleryModel>();
					list.addAll(galleryModels);
					list.addAll(result);
					galleryInfoAdapter.setGalleryModels(list);
					galleryInfoAdapter.notifyDataSetInvalidated();
					galleryInfoAdapter.notifyDataSetChanged();
					// Continuing the example: page 2 brings the list to 100, still below 120; page
					// 3 adds 20, reaching 120, so the footer shows everything is loaded.
					if (result.get(0).getTotalNum() > list.size()) {
						onFooterMore();
					} else {
						onFooterLoaded();
					}
					galleryModels = list;
				}
			} else {
				currentPage--;
			}
			endUpdate();
		}

	}

	protected abstract List<GalleryModel> getGalleryInfoModels(int page,
			int pageSize);

	@Override
	public void initDataOnPreExecute() {
		galleryInfoAdapter.setAdHashMap(new HashMap<Integer, List<AdModel>>());
	}

	@Override
	public void getDataDoInBackground(final List<?> result,final int page) {
		@SuppressWarnings("unchecked")
		List<GalleryModel> galleryList = (List<GalleryModel>) result;
		// Ads are requested only for a non-empty page without an error code.
		if (galleryList != null && !galleryList.isEmpty()
				&& StringUtil.isEmpty(galleryList.get(0).getErrorCode())) {
			List<Integer> positions = null;
			// Page 1 uses refresh positions and later pages use more positions, each from the
			// start position, page size, item count and AD_NUM.
			if(page==1){
				positions = MCPositionUtil.createRefreshPosition(getAdStartPosition() , pageSize,
						galleryList.size(), AD_NUM);
			}else{
				positions = MCPositionUtil.createMorePosition(getAdStartPosition() , pageSize,
						galleryList.size(), AD_NUM);
			}
			MCAdExhibitionHelper.getAdData(this, positions, mcAdHelper,
					null, new MCAdGetViewDelegate() {

						@Override
						public void updateMCAdView(List<AdModel> result) {
							// Stores this page's ads keyed by page number, creating the map if the
							// adapter has none, then redraws the list.
							HashMap<Integer, List<AdModel>> adHashMap = galleryInfoAdapter
									.getAdHashMap();
							if (adHashMap == null) {
								adHashMap = new HashMap<Integer, List<AdModel>>();
							}
							adHashMap.put(new Integer(page), result);
							galleryInfoAdapter.setAdHashMap(adHashMap);
							galleryInfoAdapter.notifyDataSetInvalidated();
							galleryInfoAdapter.notifyDataSetChanged();
						}
					}, appKey);
		}
	}

	@Override
	public void updateDataOnPostExecute(List<?> result) {
		// Tags every item with currentPage, the same page number used as the ad map key.
		int size = result.size();
		for(int i = 0; i <size; i ++){
			((GalleryModel) result.get(i)).setPage(currentPage);
		}		
	}
	
	/**
	 * 广告插入的起始位置
	 */
	protected abstract int getAdStartPosition();
}
