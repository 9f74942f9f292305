/*
 * Shows the user's topic images as a three-column waterfall, loaded 50 items a page from
 * GalleryService.getUserTopicList, with pull-down refresh, a load-more box and ad slots.
 * OnCreateAsyncTask fills a new view, RefreshAsyncTask replaces the wall from page 1, and MoreTask
 * appends the next page. Each background fetch also builds galleryAllList, the same items with ad
 * placeholders, which an image tap hands to ImageInfoActivity. setImageViewByUrl puts each image
 * in the shortest column and records its bottom edge in imgBoxList. After a touch ends,
 * MonitorScrollViewState polls the scroll offset until it settles, then changeImgVisable loads
 * bitmaps near that offset and recycles the rest.
 */
package com.brasanix.gallery.android.ui.activity.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.db.SharedPreferencesDB;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.impl.GalleryAdServiceImpl;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.ui.activity.ImageInfoActivity;
import com.brasanix.gallery.android.ui.widget.MCImgBox;
import com.brasanix.gallery.android.ui.widget.MCProgressBar;
import com.brasanix.gallery.android.ui.widget.MCPullDownScrollView;
import com.brasanix.gallery.android.ui.widget.MCPullDownView;
import com.brasanix.gallery.android.ui.widget.MCScrollView;
import com.brasanix.gallery.android.util.DateUtil;
import com.brasanix.gallery.android.util.ImageCache;
import com.brasanix.gallery.android.util.MCGalleryErrorUtil;
import com.brasanix.gallery.android.util.MCGalleryResource;
import com.brasanix.gallery.android.util.MCLogUtil;
import com.brasanix.gallery.android.util.PhoneUtil;
import com.brasanix.gallery.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the pull-down's update handle and the scroll view's listener, and supplies the ad
 * delegate callbacks used by the load tasks.
 */
public class MyCommentFallWallFragment extends Fragment implements
		MCConstant, MCPullDownView.UpdateHandle, MCScrollView.ScrollViewListener,MCAdInitDataDelegate {
	/**
	 * Set from outside through setHandler and passed to every MCImgBox; it is null until set.
	 */
	private Handler handler;
	private String TAG = "MyCommentFallWallFragment";
	private int boardId;
	/**
	 * Last page fetched, counted from 1; MoreTask raises it before a fetch and lowers it again
	 * when the fetch fails.
	 */
	private int page = 1;
	private int type = 2;
	/**
	 * Images on the wall without ad placeholders; the list outlives the view, so OnCreateAsyncTask
	 * can rebuild from it.
	 */
	private List<GalleryModel> galleryModels;
	/**
	 * Filled only through getDetailAdData and cleared by each refresh that brings a valid page.
	 */
	private List<GalleryModel> galleryAllList; // 包括广告在内的总数据list
	private RelativeLayout rootView;
	/**
	 * Running pixel heights of the three columns, each image's height plus its top margin; the
	 * smallest decides where the next image goes.
	 */
	private int columnFirstHeight;
	private int columnTwoHeight;
	private int columnThreeHeight;
	private MCProgressBar progressBar;
	private LinearLayout firstBox;
	private LinearLayout secondBox;
	private LinearLayout thirdBox;
	protected Long mLastUpdateDate;
	/**
	 * Count of galleryModels entries already placed on the wall; setImageView starts from here.
	 */
	private int currentImageSize;
	private RelativeLayout loadMore;
	private TextView loadText;
	private boolean isImgVisable;
	private GalleryService galleryService;
	private MCGalleryResource galleryResource;
	private int currentPosition;
	private LayoutInflater inflater;
	private MCScrollView scrollView;
	/**
	 * Latest scroll offset, read by the delayed check in onScrollChanged.
	 */
	private int lastY = 0;
	private int pullDownY = 0;
	/**
	 * Extra pixels above and below the screen within which images are still loaded.
	 */
	private int expandHeight = 500;
	private int initTop = 55;
	/**
	 * One map per placed box with its bottom edge, the box and its URL. A synchronizedList locks
	 * on itself, so the synchronized block in changeImgVisable also holds off add and clear from
	 * other threads.
	 */
	private List<HashMap<String, Object>> imgBoxList = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());
	private boolean isRefreshing = false;
	/**
	 * Offset from the last poll of MonitorScrollViewState; isImgVisable centres its window on it,
	 * so visibility follows the last settled position rather than the live one.
	 */
	private int preYForScrollViewStateCompare;
	private MonitorScrollViewState monitorScrollViewStateThread;
	private final int FLING_DOWN = 1;
	private final int FLING_UP = 2;
	private int currentFlingState = FLING_DOWN;
	/**
	 * Display height, the size of the visible window in isImgVisable.
	 */
	private int scHeightWithImage;
	/**
	 * Top margin of each box in pixels, density times 5; for example 10 at density 2.
	 */
	private int top;

	private float density;
	private int picRealWidth;
	private int screenWidth;
	/**
	 * Every task started, so stopAllTask can cancel them when the view goes away.
	 */
	private List<AsyncTask> asyncTaskList; // 保存所有异步对象

	private MCPullDownScrollView pullDownScrollView;

	private ImageInfoActivity.LoadMoreDelegate loadMoreDelegate;

	// 广告begin------
	private List<AdModel> adList;
	private MCAdHelper mcAdHelper;
	private RelativeLayout mcAdViewBox;
	private String appKey;
	private HashMap<Integer, List<AdModel>> adHashMap;// Page对应AdList 按int(page)保存

	// 广告end---------

	public static MyCommentFallWallFragment newInstance() {
		MyCommentFallWallFragment fragment = new MyCommentFallWallFragment();
		return fragment;
	}

	/**
	 * Runs before any view exists, so only services, screen metrics and the saved update time are
	 * set here; the views are bound in onCreateView.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		galleryService = new GalleryServiceImpl(getActivity());
		galleryResource = MCGalleryResource.getInstance(getActivity());
		galleryModels = new ArrayList<GalleryModel>();
		galleryAllList = new ArrayList<GalleryModel>(); // 保存包括广告在内的data

		density = PhoneUtil.getDisplayDensity(getActivity());
		screenWidth = PhoneUtil.getDisplayWidth(getActivity());

		// Example: a 720 px screen at density 2 gives (720 - 40) / 3 = 226 px per column.
		picRealWidth = (int) ((screenWidth - density * 20) / 3);

		scHeightWithImage = PhoneUtil.getDisplayHeight(getActivity());
		// Read under the class name, the same key endUpdate writes, so the header can show when
		// this wall was last refreshed.
		mLastUpdateDate = SharedPreferencesDB.getInstance(getActivity())
				.getListLastUpdateDate(getClass().getName());
		top = (int) (density * 5);
		inflater = LayoutInflater.from(getActivity());

		// 广告begin------

		mcAdHelper = new MCAdHelper(getActivity());
		appKey = new GalleryAdServiceImpl(getActivity()).getForumKey();
		// 广告end------
		asyncTaskList = new ArrayList<AsyncTask>();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MCLogUtil.e(TAG, boardId + "onCreateView");
		rootView = (RelativeLayout) inflater.inflate(
				galleryResource.getLayoutId("mc_gallery_widget_waterfall_image"),
				null);
		mcAdViewBox = (RelativeLayout) rootView
				.findViewById(galleryResource.getViewId("mc_ad_box"));
		firstBox = (LinearLayout) rootView
				.findViewById(galleryResource.getViewId("mc_gallery_waterfall_column_first"));
		secondBox = (LinearLayout) rootView
				.findViewById(galleryResource.getViewId("mc_gallery_waterfall_column_two"));
		thirdBox = (LinearLayout) rootView
				.findViewById(galleryResource.getViewId("mc_gallery_waterfall_column_three"));
		loadMore = (RelativeLayout) rootView
				.findViewById(galleryResource.getViewId("mc_gallery_load_more_layout"));
		progressBar = (MCProgressBar) rootView
				.findViewById(galleryResource.getViewId("mc_gallery_load_more_pb"));
		loadText = (TextView) rootView
				.findViewById(galleryResource.getViewId("mc_gallery_fall_wall_loadmore_text"));
		pullDownScrollView = (MCPullDownScrollView) rootView
				.findViewById(galleryResource.getViewId("mc_gallery_pulldown_scroll"));
		pullDownScrollView.getmTitle().setTextColor(
				getResources().getColor(
						galleryResource.getColorId("mc_gallery_pic_list_load_more_text_color")));
		pullDownScrollView.setProgressBarBackground("loading1");
		scrollView = (MCScrollView) rootView
				.findViewById(galleryResource.getViewId("mc_gallery_waterfall_layout"));

		// A stored time of 0 leaves the pull-down header without a date.
		if (mLastUpdateDate != 0) {
			pullDownScrollView.setUpdateDate(timeToString(mLastUpdateDate));
		}
		pullDownScrollView.setUpdateHandle(this);

		initActions();
		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MCLogUtil.e(TAG, boardId + "onActivityCreated");
		// Runs after onCreateView, so the task's onPostExecute can fill the column views bound
		// there.
		AsyncTask taskTemp = new OnCreateAsyncTask().execute(boardId, page,
				type);
		asyncTaskList.add(taskTemp);
	}

	public void onStart() {
		MCLogUtil.e(TAG, boardId + "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MCLogUtil.e(TAG, boardId + "onResume");
		MCLogUtil.e(TAG, lastY + "----imageboxList.size()---->"
				+ imgBoxList.size());
		// Reloads the bitmaps that onStop recycled, for boxes near the last settled offset.
		changeImgVisable();

	}

	@Override
	public void onStop() {
		super.onStop();
		MCLogUtil.e(TAG, boardId + "onStop");
		// Frees the bitmaps while the fragment is stopped; the boxes stay in imgBoxList so
		// onResume can load them again.
		onPauseDo();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MCLogUtil.e(TAG, boardId + "onDestroyView");
		onDestroyViewDo();
		// Cancels the tasks started since onCreate, so none of them reaches onPostExecute against
		// the destroyed view.
		stopAllTask();
		// A cancelled refresh never reaches onPostExecute, so its flag is cleared here for the
		// next view.
		isRefreshing = false;
	}

	public void onDestroy() {
		MCLogUtil.e(TAG, boardId + "onDestroy");
		super.onDestroy();
	}

	private void initActions() {
		loadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AsyncTask taskTemp = new MoreTask().execute();
				asyncTaskList.add(taskTemp);
			}
		});
		scrollView.setScrollViewListener(this);
		monitorScrollViewStateThread = new MonitorScrollViewState();
		// On finger lift, starts a fresh polling thread unless one is still running; returns false
		// so the scroll view still handles the touch. The first lift starts one, since a new
		// MonitorScrollViewState reports finished until run begins.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (monitorScrollViewStateThread.isFlingFinished()) {
						monitorScrollViewStateThread.interrupt();
						monitorScrollViewStateThread = new MonitorScrollViewState();
						monitorScrollViewStateThread.start();
					}

				};
				return false;
			}
		});
	}

	/**
	 * Builds one box for an image, sizes it from the column width and the image's height ratio,
	 * and appends it to the shortest column. Does nothing once the fragment is detached from its
	 * activity.
	 */
	private void setImageViewByUrl(final int position, final int topicId,
			String url, float ratio) {
		if (getActivity() == null) {
			return;
		}
		MCImgBox imgBox = new MCImgBox(getActivity(), handler, false, boardId
				+ TAG);
			imgBox.setTag(position);
			String realUrl = ImageCache.formatUrl(url, "200x200");
			imgBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 点击事件
					Intent intent = new Intent(getActivity(),
							ImageInfoActivity.class);
					// Finds the tapped image's index in galleryAllList, which includes ad
					// placeholders, by topicId; with duplicates the last match wins, and with none
					// no position extra is sent.
					int size = galleryAllList.size();
					for (int i = 0; i < size; i++) {
						if (topicId==(galleryAllList.get(i).getTopicId())) {
							intent.putExtra("position", i);
						}
					}
					intent.putExtra("isBaseMyActivity", true);
					intent.putExtra("galleryModels",
							(ArrayList<GalleryModel>) galleryAllList);
					intent.putExtra("currentPosition", currentPosition);
					startActivity(intent);
				}
			});

			// Example: 226 px wide with ratio 1.5 gives a 339 px box.
			int realHeight = (int) (picRealWidth * ratio);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, realHeight);
			lp.topMargin = top;

			// Ties go to the first column, then the second: heights 300, 200, 200 give min 200,
			// which fails the first test and matches the second.
			int choose = getMin(columnFirstHeight, columnTwoHeight,
					columnThreeHeight);
			if (choose == columnFirstHeight) {
				// The height passed on is the column height after the addition, so visibility
				// checks use the box's bottom edge; an empty column gets 339 + 10 = 349.
				columnFirstHeight += realHeight;
				columnFirstHeight += top;
				loadVisableImgBox(columnFirstHeight, imgBox, realUrl);
				firstBox.addView(imgBox, lp);
			} else if (choose == columnTwoHeight) {
				columnTwoHeight += realHeight;
				columnTwoHeight += top;
				loadVisableImgBox(columnTwoHeight, imgBox, realUrl);
				secondBox.addView(imgBox, lp);
			} else {
				columnThreeHeight += realHeight;
				columnThreeHeight += top;
				loadVisableImgBox(columnThreeHeight, imgBox, realUrl);
				thirdBox.addView(imgBox, lp);
			}
 
	}

	/**
	 * Places every galleryModels entry from currentImageSize on, so calling it after appending a
	 * page adds only the new images. The index passed as the box tag is the entry's position in
	 * galleryModels.
	 */
	public void setImageView() {
		for (int i = currentImageSize; i < galleryModels.size(); i++) {
			setImageViewByUrl(currentImageSize, galleryModels.get(i)
					.getTopicId(), galleryModels.get(i).getUrl(),
					galleryModels.get(i).getRatio());
			currentImageSize++;
		}
	}

	/**
	 * Returns the smallest of the three; for 300, 200, 250 it returns 200.
	 */
	private int getMin(int a, int b, int c) {
		int min = a;
		int temp = b < c ? b : c;
		min = min < temp ? min : temp;
		return min;
	}

	private void clearFallWallImage() {
		firstBox.removeAllViews();
		columnFirstHeight = 0;
		secondBox.removeAllViews();
		columnTwoHeight = 0;
		thirdBox.removeAllViews();
		columnThreeHeight = 0;
	}

	/**
	 * Resets only the heights, for when the columns are new views and already empty.
	 */
	private void clearAllHeight() {
		columnFirstHeight = 0;
		columnTwoHeight = 0;
		columnThreeHeight = 0;
	}

	public void showLoadingProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.show();
	}

	public void hideLoadingProgressBar() {
		progressBar.setVisibility(View.GONE);
		progressBar.hide();
	}

	public void showLoadMoreBox() {
		loadText.setText(getResources().getString(
				galleryResource.getStringId("mc_gallery_home_page_load_more_text")));
		// Re-enables the box that MoreTask disabled, so a tap loads the next page.
		loadMore.setClickable(true);
	}

	public void showLoadDoneBox() {
		loadText.setText(getResources().getString(
				galleryResource.getStringId("mc_gallery_home_page_load_done_text")));
		// No more pages, so taps on the box are ignored.
		loadMore.setClickable(false);
	}

	public int getBoardId() {
		return boardId;
	}

	public void setBoardId(int boardId) {
		this.boardId = boardId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public List<GalleryModel> getGalleryModels() {
		return galleryModels;
	}

	public void setGalleryModels(List<GalleryModel> galleryModels) {
		this.galleryModels = galleryModels;
	}

	public boolean isImgVisable() {
		return isImgVisable;
	}

	public void setImgVisable(boolean isImgVisable) {
		this.isImgVisable = isImgVisable;
	}

	/**
	 * Each task's onPostExecute ends with this, on success or failure: stores now as the last
	 * update time under the class name and re-enables the pulling that onHeadLoading disabled.
	 */
	protected void endUpdate() {
		mLastUpdateDate = System.currentTimeMillis();
		SharedPreferencesDB.getInstance(getActivity()).updateListLastUpdateDate(
				getClass().getName(), mLastUpdateDate);
		if (pullDownScrollView != null) {
			pullDownScrollView.endUpdate(timeToString(mLastUpdateDate));
			pullDownScrollView.setEnable(true);
		}
	}

	/**
	 * Ends the pull-down animation unless its state is 1.
	 */
	protected void resetPullDownView() {

		if (pullDownScrollView != null) {

			if (pullDownScrollView.getState() != 1) {
				pullDownScrollView.end();
			}

		}
	}

	/**
	 * 在开始获取数据前，恢复到点击后的状态
	 */
	public void onHeadLoading() {
		if (pullDownScrollView != null) {
			if (pullDownScrollView != null) {
				pullDownScrollView.update();
				pullDownScrollView.setEnable(false);
			}
		}
	}

	/**
	 * Within a minute of now gives the just-now string; an older positive time is formatted by
	 * DateUtil; anything else gives an empty string.
	 */
	protected String timeToString(long time) {

		String timeString = "";
		// 刚刚
		if ((Calendar.getInstance().getTimeInMillis() - time) <= (1 * 60 * 1000)) {
			timeString = getResources().getString(
					galleryResource.getStringId("mc_gallery_just_now"));
		} else if (time > 0) {
			timeString = DateUtil.getFormatTime(time);
		}

		return timeString;
	}

	private void warnMessageById(String warnMessId) {
		// Passes the resource id, so Toast looks up the string itself.
		Toast.makeText(getActivity(),
				galleryResource.getStringId(warnMessId),
				Toast.LENGTH_SHORT).show();
	}

	private void warnMessageByStr(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	public void onRefresh() {
		AsyncTask taskTemp = new RefreshAsyncTask().execute();
		asyncTaskList.add(taskTemp);
	}

	/**
	 * Reloads page 1 for a pull-down and replaces the wall only when the result is valid.
	 */
	private class RefreshAsyncTask extends
			AsyncTask<Integer, Void, List<GalleryModel>> {
		// The page the wall had reached; it is kept unless the refresh replaces the wall.
		private int lastPage = page;

		@Override
		protected void onPreExecute() {
			// Page is 1 while the fetch runs, so doInBackground loads the first page.
			page = 1;
			onHeadLoading();
			// Removes the current ad view; getDataDoInBackground fills the box again once ads
			// arrive.
			mcAdViewBox.removeAllViews();
			isRefreshing = true;
		}

		@Override
		protected List<GalleryModel> doInBackground(Integer... params) {
			MCLogUtil.e("", "" + galleryService);
			List<GalleryModel> galleryModels = galleryService.getUserTopicList(
					page, 50);
			// 广告
			getDataDoInBackground(galleryModels, new Integer(0));
			// Called with isRefresh true, so a valid first page replaces galleryAllList and the ad
			// map.
			getDetailAdData(galleryModels, page, true);
			return galleryModels;
		}

		@Override
		protected void onPostExecute(List<GalleryModel> result) {
			// Restores the earlier page first; only the branch that rebuilds the wall sets it back
			// to 1, so after a failed refresh load-more continues where it was.
			page = lastPage;
			if (result != null) {
				if (result.size() > 0) {
					if (result.get(0).getErrorCode() != null
							&& !"".equals(result.get(0).getErrorCode())) {
						warnMessageByStr(MCGalleryErrorUtil
								.convertErrorCode(getActivity(), result.get(0)
										.getErrorCode()));
						showLoadMoreBox();
					} else if (pullDownScrollView.getState() != 1) {
							page = 1;
							// Recycles and forgets the old boxes before clearFallWallImage removes
							// them, so no bitmap stays loaded for a box that is gone.
							onRefreshDo();
							clearFallWallImage();
							galleryModels.clear();
							currentImageSize = 0;

							int len = result.size();
							for (int i = 0; i < len; i++) {
								galleryModels.add(result.get(i));
							}
							setImageView();
							if (result.get(0).isHasNext()) {
								showLoadMoreBox();
							} else {
								showLoadDoneBox();
							}
					}
				} else {
					showLoadDoneBox();
					warnMessageById("mc_gallery_warn_no_such_data");
				}
			} else {
				showLoadMoreBox();
				warnMessageById("mc_gallery_warn_no_such_data");
			}
			endUpdate();
			// Lets changeImgVisable run again now that the new boxes are in imgBoxList.
			isRefreshing = false;
		}
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	/**
	 * Same as tapping the load-more box.
	 */
	public void loadMore() {
		AsyncTask taskTemp = new MoreTask().execute();
		asyncTaskList.add(taskTemp);
	}

	private class MoreTask extends
			AsyncTask<Integer, Void, List<GalleryModel>> {
		@Override
		protected void onPreExecute() {
			showLoadingProgressBar();
			// The box takes no second tap until this load ends.
			loadMore.setClickable(false);
			// Raised here on the UI thread so doInBackground fetches the next page; from page 1 it
			// requests page 2.
			page++;
		}

		protected List<GalleryModel> doInBackground(Integer... params) {
			List<GalleryModel> galleryModels = galleryService.getUserTopicList(
					page, 50);
			// 广告
			getDetailAdData(galleryModels, page, false);
			return galleryModels;
		}

		@Override
		protected void onPostExecute(List<GalleryModel> result) {
			super.onPostExecute(result);
			hideLoadingProgressBar();
			if (result != null) {
				if (result.isEmpty()) {
					// An empty page leaves page raised and shows the done box.
					showLoadDoneBox();
					warnMessageById("mc_gallery_warn_no_such_data");
				} else {
					if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
						// Lowered so the next tap asks for the same page again.
						page--;
						warnMessageByStr(MCGalleryErrorUtil
								.convertErrorCode(getActivity(), result.get(0)
										.getErrorCode()));
						showLoadMoreBox();
					} else {
						// Appends to the field, not the local list of doInBackground; setImageView
						// then places only the new entries.
						galleryModels.addAll(result);
						setImageView();
						if (result.get(0).isHasNext()) {
							showLoadMoreBox();
						} else {
							showLoadDoneBox();
						}
					}
				}
			} else {
				warnMessageById("mc_gallery_warn_no_such_data");
				page--;
				showLoadMoreBox();
			}
			// Sent after every load, failed ones included, with galleryAllList and its
			// placeholders.
			if (loadMoreDelegate != null) {
				loadMoreDelegate.dataChange(galleryAllList);
			}
			endUpdate();
		}
	}

	/**
	 * Fills a newly created view. If galleryModels already holds data, as after the view was
	 * destroyed and recreated, it reuses that without a fetch and only re-shows the ad box;
	 * otherwise it fetches the current page.
	 */
	private class OnCreateAsyncTask extends
			AsyncTask<Integer, Void, List<GalleryModel>> {
		private boolean isLocal = false;

		@Override
		protected void onPreExecute() {
			onHeadLoading();
		}

		@Override
		protected List<GalleryModel> doInBackground(Integer... params) {
			List<GalleryModel> galleryList;
			if (galleryModels.size() > 0) {
				isLocal = true;
				galleryList = galleryModels;
			} else {
				galleryList = galleryService.getUserTopicList(page, 50);
				//广告----
				getDataDoInBackground(galleryList, new Integer(0));
				getDetailAdData(galleryList, page, true);
			}
			return galleryList;
		}

		@Override
		protected void onPostExecute(List<GalleryModel> result) {

			if (result != null) {
				if (result.size() > 0) {
					if (result.get(0).getErrorCode() != null
							&& !"".equals(result.get(0).getErrorCode())) {
						warnMessageByStr(MCGalleryErrorUtil
								.convertErrorCode(getActivity(), result.get(0)
										.getErrorCode()));
						showLoadMoreBox();
					} else {
						if (isLocal) {
							//广告----
							updateDataOnPostExecute(null);
						}
						// The new view's columns are empty, so the counter and heights start at
						// zero and setImageView places every item again.
						currentImageSize = 0;
						clearAllHeight();
						// Only fetched data is added; reused data is already this list.
						if (galleryModels.size() <= 0) {
							galleryModels.addAll(result);
						}
						setImageView();
						if (result.get(0).isHasNext()) {
							showLoadMoreBox();
						} else {
							showLoadDoneBox();
						}
					}
				} else {
					showLoadDoneBox();
					warnMessageById("mc_gallery_warn_no_such_data");
				}
			} else {
				showLoadMoreBox();
				warnMessageById("mc_gallery_warn_no_such_data");
			}
			endUpdate();
		}

	}

	public ImageInfoActivity.LoadMoreDelegate getLoadMoreDelegate() {
		return loadMoreDelegate;
	}

	public void setLoadMoreDelegate(
			ImageInfoActivity.LoadMoreDelegate loadMoreDelegate) {
		this.loadMoreDelegate = loadMoreDelegate;
	}

	/**
	 * Allows a pull-down only while the view is at the very top. 25 ms later, if a later event has
	 * scrolled further down than this y, a pull-down in progress is ended unless its state is 1.
	 */
	@Override
	public void onScrollChanged(MCScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		lastY = y;

		pullDownY = y;
		if (pullDownY == 0) {
			pullDownScrollView.setCanPullDown(true);
		} else {
			pullDownScrollView.setCanPullDown(false);
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {

				if (y < lastY) {
					if (pullDownScrollView.getState() != 1) {
						pullDownScrollView.end();
					}
				}
			}
		}, 25);
	}

	/**
	 * Loads at once only when the box falls inside the window; every box is recorded so later
	 * scrolls can load or recycle it.
	 */
	private void loadVisableImgBox(int marginTop, MCImgBox imgBox, String url) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("margin_top", marginTop);
		map.put("image_box", imgBox);
		map.put("url", url);
		if (isImgVisable(marginTop)) {
			imgBox.loadImageByUrl(url);
		}
		imgBoxList.add(map);
	}

	/**
	 * Example with offset 0 and a 1280 px screen: the bounds are -500 and 1780 on marginTop + 55,
	 * so a bottom edge of 349 (404) loads and one of 2000 (2055) does not.
	 */
	private boolean isImgVisable(int marginTop) {
		int initTopTemp = marginTop + initTop;
		return initTopTemp > preYForScrollViewStateCompare - expandHeight

		&& initTopTemp < preYForScrollViewStateCompare + scHeightWithImage
				+ expandHeight;
	}

	/**
	 * Loading and recycling run off the UI thread, holding the list's lock so the UI thread cannot
	 * change the list meanwhile. This is skipped during a refresh.
	 */
	private void changeImgVisable() {
		if (isRefreshing) {
			MCLogUtil.e(TAG, "changeImgVisable return");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				synchronized (imgBoxList) {
					int len = imgBoxList.size();
					for (int i = 0; i < len; i++) {
						HashMap<String, Object> map = imgBoxList.get(i);
						int marginTop = (Integer) map.get("margin_top");
						final MCImgBox imgBox = (MCImgBox) map.get("image_box");
						if (isImgVisable(marginTop)) {
							String url = (String) map.get("url");
							imgBox.loadImageByUrl(url);
						} else {
							imgBox.recyleImgBitmap();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Resets the remembered offset to 0 because a new view starts at the top; galleryModels is
	 * kept for OnCreateAsyncTask.
	 */
	private void onDestroyViewDo() {
		rootView.removeAllViews();
		preYForScrollViewStateCompare = 0;
		imgBoxList.clear();
	}

	/**
	 * Unlike onPauseDo, also forgets the boxes, since the refresh removes them from the columns.
	 */
	private void onRefreshDo() {
		onPauseDo();
		imgBoxList.clear();
	}

	/**
	 * Frees each box's bitmap and drawing cache but keeps the box, so changeImgVisable can load it
	 * again later.
	 */
	private void onPauseDo() {
		int len = imgBoxList.size();
		MCImgBox imgBox;
		for (int i = 0; i < len; i++) {
			imgBox = (MCImgBox) imgBoxList.get(i).get("image_box");
			imgBox.recyleImgBitmap();
			imgBox.destroyDrawingCache();
		}
	}

	public List<AdModel> getAdList() {
		return adList;
	}

	public void setAdList(List<AdModel> adList) {
		this.adList = adList;
	}

	public HashMap<Integer, List<AdModel>> getAdHashMap() {
		return adHashMap;
	}

	public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
		this.adHashMap = adHashMap;
	}

	public String getTAG() {
		return TAG;
	}

	public void setTAG(String tAG) {
		TAG = tAG;
	}

	@Override
	public void initDataOnPreExecute() {

	}

	@Override
	public void getDataDoInBackground(List<?> currentPageContentList, int page) {
		if (currentPageContentList != null
				&& currentPageContentList.size() != 0) {
			MCLogUtil.e("", "MY_COMMENT_POSITION=2061");
			List<Integer> positions = new ArrayList<Integer>();
			positions.add(new Integer(MY_COMMENT_POSITION));
			MCAdExhibitionHelper.getAdData(getActivity(), positions, mcAdHelper,
					null, new MCAdGetViewDelegate() {
						@Override
						public void updateMCAdView(List<AdModel> result) {
							setAdList(result);
							updateDataOnPostExecute(null);
						}
					}, appKey);
		}

	}

	@Override
	public void updateDataOnPostExecute(List<?> currentPageContentList) {
		// Draws the stored ad list into mcAdViewBox in list style.
		MCAdExhibitionHelper.setAdViewBox(mcAdViewBox, MY_COMMENT_POSITION, inflater,
				getAdList(), "list", mcAdHelper, appKey);
	}

	/**
	 * A refresh whose page has items and no error code starts a new ad map and empties
	 * galleryAllList; a failed one keeps them, as the wall keeps its images. The page is appended
	 * to galleryAllList only when it has items and no error code, so failed pages never reach the
	 * detail view.
	 */
	public void getDetailAdData(List<GalleryModel> result, int page,
			boolean isRefresh) {
		if (isRefresh && result != null && !result.isEmpty()
				&& StringUtil.isEmpty(result.get(0).getErrorCode())) {
			adHashMap = new HashMap<Integer, List<AdModel>>();
			galleryAllList.clear();
		}

		if (result != null && !result.isEmpty()) {
			if (StringUtil.isEmpty(result.get(0).getErrorCode())) {
				// Both calls return their results directly, here on the task's background thread.
				List<Integer> positions = MCPositionUtil
						.createAveragePosition(PIC_DETAIL_GOTO_POSITION, 30,
								result.size(), 3);
				List<AdModel> adList = MCAdExhibitionHelper.getAdData(
						getActivity(), positions, mcAdHelper, null, appKey);
				if (adList != null && adList.size() > 0) {
					adHashMap = getAdHashMap();
					if (adHashMap == null) {
						adHashMap = new HashMap<Integer, List<AdModel>>();
					}
					// Ads are kept per page, so a later page does not replace an earlier page's
					// ads.
					adHashMap.put(new Integer(page), adList);
					result = getCurrPageDetailAdNum(new ArrayList<GalleryModel>(result), adList,
							positions, page);
				}
				galleryAllList.addAll(result);
			}
		}
	}

	/**
	 * Collapses runs of equal po values in adList into resultPositions, so po A, A, B, A gives A,
	 * B, A. A page of 15 to 29 items gets one placeholder at index 15 whatever the ads are; a page
	 * of exactly 30 gets one at 15 per PIC_DETAIL_GOTO_POSITION entry and one at 30 per 2022
	 * entry; other sizes get none.
	 */
	private List<GalleryModel> getCurrPageDetailAdNum(
			List<GalleryModel> result, List<AdModel> adList,
			List<Integer> positions, int page) {
		int begin = adList.get(0).getPo();
		List<Integer> resultPositions = new ArrayList<Integer>();
		resultPositions.add(new Integer(begin));
		int adSize = adList.size();
		for (int i = 0; i < adSize; i++) {
			if (begin != adList.get(i).getPo()) {
				begin = adList.get(i).getPo();
				resultPositions.add(new Integer(begin));
			}
		}

		if (result.size() >= 15 && result.size() < 30) {
			GalleryModel galleryModel = new GalleryModel();
			galleryModel.setAd(true);
			galleryModel.setPage(page);
			galleryModel.setAdPosition(PIC_DETAIL_GOTO_POSITION);

			// Inserts into the passed list itself; getDetailAdData passes a copy, so the page
			// list that becomes galleryModels stays free of placeholders.
			result.add(15, galleryModel);
		} else if (result.size() == 30) {
			int size = resultPositions.size();
			for (int j = 0; j < size; j++) {
				if (resultPositions.get(j).intValue() == PIC_DETAIL_GOTO_POSITION) {
					GalleryModel galleryModel = new GalleryModel();
					galleryModel.setAd(true);
					galleryModel.setPage(page);
					galleryModel.setAdPosition(PIC_DETAIL_GOTO_POSITION);

					result.add(15, galleryModel);
				}else if (resultPositions.get(j).intValue() == 2022) {
					GalleryModel galleryModel = new GalleryModel();
					galleryModel.setAd(true);
					galleryModel.setPage(page);
					galleryModel.setAdPosition(2022);

					// Index 30 is the end of the page only if no placeholder went in at 15 first;
					// after one has, it lands before the last item.
					result.add(30, galleryModel);
				}
			}
		} 
		return result;
	}

	// ------------DetailAdData End-----------------

	private void stopAllTask() {
		for (int i = 0; i < asyncTaskList.size(); i++) {
			// cancel(true) also interrupts a task whose doInBackground is running.
			asyncTaskList.get(i).cancel(true);
		}
	}

	// 轮询滚动位置，滚动停止后刷新图片的可见状态
	public class MonitorScrollViewState extends Thread {
		/**
		 * True until run begins, so the touch listener may start a new thread; false while
		 * polling.
		 */
		private boolean isFlingFinished = true;

		public boolean isFlingFinished() {
			return isFlingFinished;
		}

		@Override
		public void run() {
			isFlingFinished = false;
			try {
				// Every 80 ms compares the offset with the previous reading; equal readings mean
				// scrolling has stopped, so the visibility pass runs once and the loop ends.
				// Readings 900, 1200, 1200 stop it at the third.
				while (!isFlingFinished) {
					int nowY = scrollView.getScrollY();
					if (nowY == preYForScrollViewStateCompare) {
						MCLogUtil.e("while", "finish");
						isFlingFinished = true;
						if (preYForScrollViewStateCompare <= nowY) {
							currentFlingState = FLING_DOWN;
						} else {
							currentFlingState = FLING_UP;
						}
						preYForScrollViewStateCompare = nowY;
						changeImgVisable();
					}
					preYForScrollViewStateCompare = nowY;
					Thread.sleep(80);

				}
				isFlingFinished = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
				isFlingFinished = true;
			}

		}

	}
}
