/*
 * Lays out pages of gallery items as a three-column image wall, with an ad box above it and ad
 * entries merged into the list handed to the detail screen. Three AsyncTasks load the data through
 * the subclass's abstract getters: OnCreateAsyncTask fills the first page once the activity
 * exists, RefreshAsyncTask replaces the wall on pull-down, and MoreTask appends the next page.
 * Each task also fetches ads in the background and finishes with endUpdate. Each item becomes an
 * MCImgBox placed in the currently shortest column and recorded in imgBoxList, so that only boxes
 * near the scroll position hold bitmaps. A sampler thread started on finger lift waits for
 * scrolling to stop, then re-runs that visibility pass; onResume runs the pass as well, and onStop
 * recycles every bitmap.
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

public abstract class BaseMyFallWallFragment extends Fragment implements
		MCConstant, MCPullDownView.UpdateHandle, MCScrollView.ScrollViewListener , MCAdInitDataDelegate {
	/**
	 * Combined with boardId to key each MCImgBox, and used as the log tag in changeImgVisable;
	 * null until setTAG is called.
	 */
	private String TAG = null;
	/**
	 * One-based page of the last loaded batch: MoreTask raises it before fetching and lowers it
	 * again on failure, and a refresh resets it to 1.
	 */
	private int page = 1;
	private int type = 2;
	private RelativeLayout rootView;
	/**
	 * Running bottom of each column in pixels: the sum of every box height plus its top margin,
	 * reset to 0 whenever the columns are emptied or laid out again.
	 */
	private int columnFirstHeight;
	private int columnTwoHeight;
	private int columnThreeHeight;
	private LinearLayout firstBox;
	private LinearLayout secondBox;
	private LinearLayout thirdBox;
	private RelativeLayout loadMore;
	private TextView loadText;
	private MCProgressBar progressBar;
	private LayoutInflater inflater;
	private int screenWidth;
	private GalleryService galleryService;
	private MCGalleryResource galleryResource;

	/**
	 * Passed unchanged to ImageInfoActivity as the "currentPosition" extra; it is only set from
	 * outside.
	 */
	private int currentPosition;
	/**
	 * Millis of the last finished load, stored under the concrete subclass name so each wall shows
	 * its own update time.
	 */
	protected Long mLastUpdateDate;
	private ImageInfoActivity.LoadMoreDelegate loadMoreDelegate;

	/**
	 * Index into galleryModels of the next item not yet drawn; setImageView advances it, so
	 * repeated calls only add new items.
	 */
	private int currentImageSize = 0;
	private int picRealWidth;
	private Handler handler;
	/**
	 * Items drawn on the wall, in order, without ad entries.
	 */
	private List<GalleryModel> galleryModels;
	private boolean isImgVisable;
	/**
	 * The same items plus ad entries, rebuilt by getDetailAdData and sent to ImageInfoActivity.
	 */
	private List<GalleryModel> galleryAllList;
	private float density;
	private int boardId;
	
	//滚动与下拉相关
	private MCScrollView scrollView;
	/**
	 * Latest scroll Y, read 25 ms later by the runnable posted in onScrollChanged to see whether
	 * scrolling went on.
	 */
	private int lastY = 0;
	private int pullDownY = 0;
	private MCPullDownScrollView pullDownScrollView;
	/**
	 * Replaced on each finger lift once the previous run has stopped; the first instance is never
	 * started and simply reports itself finished.
	 */
	private MonitorScrollViewState monitorScrollViewStateThread;

	//控制MCImgBox加载是否进行状态的变量
	private int preYForScrollViewStateCompare;
	/**
	 * Extra pixels above and below the screen within which boxes still keep their bitmaps.
	 */
	private int expandHeight = 500;
	/**
	 * Offset added to a box's stored column bottom before the window test.
	 */
	private int initTop = 55;
	private int scHeightWithImage;
	/**
	 * Each entry maps "margin_top" to the column bottom after the box was added, "image_box" to
	 * the box and "url" to its sized URL; it is synchronized because the visibility thread walks
	 * it while the UI thread adds and clears entries.
	 */
	private List<HashMap<String, Object>> imgBoxList = Collections.synchronizedList(new ArrayList<HashMap<String,Object>>());
	private int top;
	
	private RelativeLayout mcAdViewBox;	//广告位
	
	/**
	 * Ads for the list position, filled by the callback in getDataDoInBackground and drawn into
	 * mcAdViewBox.
	 */
	private List<AdModel> adList;	//某一页广告列表
	/**
	 * Detail-page ads keyed by page number; a successful refresh replaces the whole map.
	 */
	private HashMap<Integer, List<AdModel>> adHashMap;	//广告容器
    private MCAdHelper mcAdHelper;//广告信息获取帮助类
	private String appKey;//论坛的appKey
		

	//记录当下刷新状态
	private boolean isRefreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		galleryService = new GalleryServiceImpl(getActivity());
		galleryResource = MCGalleryResource.getInstance(getActivity());
		galleryModels = new ArrayList<GalleryModel>();
		galleryAllList = new ArrayList<GalleryModel>();
		density = PhoneUtil.getDisplayDensity(getActivity());
		screenWidth = PhoneUtil.getDisplayWidth(getActivity());
		// The three columns share the screen width less 20 dp of gaps; for example, 720 px at
		// density 2 gives (720 - 40) / 3 = 226 px.
		picRealWidth = (int) ((screenWidth - 20 * density) / 3);
		scHeightWithImage = PhoneUtil.getDisplayHeight(getActivity());
		mLastUpdateDate = SharedPreferencesDB.getInstance(getActivity())
				.getListLastUpdateDate(this.getClass().getName());
		// Vertical gap between boxes, 5 dp, which is also added to the column height.
		top = (int)(5 * density);
		inflater = LayoutInflater.from(getActivity());
		mcAdHelper = new MCAdHelper(getActivity());
		appKey = new GalleryAdServiceImpl(getActivity()).getForumKey();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (RelativeLayout) inflater.inflate(galleryResource
				.getLayoutId("mc_gallery_widget_waterfall_image"), null);
		mcAdViewBox = (RelativeLayout)rootView.findViewById(galleryResource.getViewId("mc_ad_box"));
		firstBox = (LinearLayout) rootView.findViewById(galleryResource
				.getViewId("mc_gallery_waterfall_column_first"));
		secondBox = (LinearLayout) rootView.findViewById(galleryResource
				.getViewId("mc_gallery_waterfall_column_two"));
		thirdBox = (LinearLayout) rootView.findViewById(galleryResource
				.getViewId("mc_gallery_waterfall_column_three"));
		loadMore = (RelativeLayout) rootView.findViewById(galleryResource
				.getViewId("mc_gallery_load_more_layout"));
		progressBar = (MCProgressBar) rootView.findViewById(galleryResource
				.getViewId("mc_gallery_load_more_pb"));
		loadText = (TextView) rootView.findViewById(galleryResource.getViewId("mc_gallery_fall_wall_loadmore_text"));

		pullDownScrollView = (MCPullDownScrollView) rootView
				.findViewById(galleryResource.getViewId("mc_gallery_pulldown_scroll"));
		pullDownScrollView.getmTitle().setTextColor(
				getResources().getColor(
						galleryResource.getColorId("mc_gallery_pic_list_load_more_text_color")));
		pullDownScrollView.setProgressBarBackground("loading1");
		scrollView = (MCScrollView) rootView.findViewById(galleryResource.getViewId("mc_gallery_waterfall_layout"));

		// No time is shown until a first load has been stored.
		if (mLastUpdateDate != 0l) {
			pullDownScrollView.setUpdateDate(timeToString(mLastUpdateDate));
		}
		// Releasing the pull-down header calls onRefresh here.
		pullDownScrollView.setUpdateHandle(this);

		this.initActions();

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		OnCreateAsyncTask onCreateAsync = new OnCreateAsyncTask();
		// The task's doInBackground does not read these arguments; it loads through getCreateData.
		onCreateAsync.execute(boardId, page, type);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads bitmaps near the window that onStop recycled.
		changeImgVisable();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Recycles every box bitmap while the fragment is not visible.
		onPauseDo();
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		onDestroyViewDo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 初始化事件
	private void initActions() {

		//加载更多按钮
		loadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreTask moreTask = new MoreTask();
				moreTask.execute();
			}
		});

		//设置滚轴监听器
		scrollView.setScrollViewListener(this);
		//设置滚轴拖动状态监听器
		monitorScrollViewStateThread = new MonitorScrollViewState();

		//监听手指抬起事件， ACTION_UP 触发后惯性是否结束
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a finger lift is watched; returning false lets the scroll view still handle
				// every touch itself.
				if(event.getAction() == MotionEvent.ACTION_UP){
					// A sampler that is still running is left alone, so this listener never runs
					// two at a time.
					if(monitorScrollViewStateThread.isFlingFinished()){
						monitorScrollViewStateThread.interrupt();
						monitorScrollViewStateThread = new MonitorScrollViewState();
						monitorScrollViewStateThread.start();
					}
				}
				return false;
			}
		});
	}

	// 将图片添加到当前最短的一列
	private void setImageViewByUrl(int position, final int topicId, String url, float ratio) {

		// boardId + TAG gives each wall its own key for the box.
		final MCImgBox imgBox = new MCImgBox(getActivity(), handler, false, boardId+TAG);
		imgBox.setTag(position);

        // Wall thumbnails request the 200x200 size of the image.
        final String realUrl = ImageCache.formatUrl(url, "200x200");

		imgBox.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						ImageInfoActivity.class);
				// Finds the item's index in galleryAllList by topic id, so ad entries before it
				// shift the index; with several matches the last one wins, and with none no
				// "position" extra is sent.
				final int size = galleryAllList.size();
				for (int i = 0; i<size; i++) {
					GalleryModel model = galleryAllList.get(i);
					if (topicId == model.getTopicId()) {
						intent.putExtra("position", i);
					}
				}

				intent.putExtra("isBaseMyActivity", true);
				intent.putExtra("galleryModels", (ArrayList<GalleryModel>)galleryAllList);
				intent.putExtra("currentPosition", currentPosition);
				startActivity(intent);
			}
		});

		// For example, width 226 and ratio 1.5 give a 339 px box.
		int realHeight = (int)(picRealWidth * ratio);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, realHeight);
		lp.topMargin = top;
		
		// getMin favours the earlier column on ties, matching the order of the tests below. For
		// example, heights 100, 80, 80 give 80, which fails the first test and matches the second
		// column.
		int choose = getMin(columnFirstHeight, columnTwoHeight,
				columnThreeHeight);
		if (choose == columnFirstHeight) {
			// The stored value is the new bottom of the column, not the box's top, and it is what
			// the visibility test uses.
			columnFirstHeight = columnFirstHeight + realHeight + top;
			loadVisableImgBox(columnFirstHeight, imgBox, realUrl);
			firstBox.addView(imgBox, lp);
		} else if (choose == columnTwoHeight) {
			columnTwoHeight = columnTwoHeight + realHeight + top;
			loadVisableImgBox(columnTwoHeight, imgBox, realUrl);
			secondBox.addView(imgBox, lp);
		} else {
			columnThreeHeight = columnThreeHeight + realHeight + top;
			loadVisableImgBox(columnThreeHeight, imgBox, realUrl);
			thirdBox.addView(imgBox, lp);
		}

	}

	// 里面添加图片
	public void setImageView() {
		final int size = galleryModels.size();
		// Starts at currentImageSize so only items added since the last call are drawn; callers
		// reset it to 0 before a full layout.
		for (int i = currentImageSize; i < size; i++) {
			GalleryModel model = galleryModels.get(i);
			// currentImageSize is the item's index and becomes the box tag.
			setImageViewByUrl(currentImageSize, model.getTopicId(), model.getUrl(), 
					model.getRatio());
			currentImageSize++;
		}
	}

	private int getMin(int a, int b, int c) {
		// Returns the smallest of the three, and returns a whenever a ties for smallest.
		int min = a;
		if (b < c) {
			min = b;
		} else {
			min = c;
		}
		return min >= a ? a : min;
	}

	// 删除所有元素
	private void clearFallWallImage() {
		firstBox.removeAllViews();
		columnFirstHeight = 0;
		secondBox.removeAllViews();
		columnTwoHeight = 0;
		thirdBox.removeAllViews();
		columnThreeHeight = 0;
	}

	/**
	 * Resets the heights but keeps the views; OnCreateAsyncTask uses it before drawing from index
	 * 0.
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
		// The box is tappable only while more pages may exist; showLoadDoneBox turns tapping off.
		loadMore.setClickable(true);
	}
	public void showLoadDoneBox(){
		loadText.setText(getResources().getString(
				galleryResource.getStringId("mc_gallery_home_page_load_done_text")));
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
	 * Runs at the end of every task: stamps the current time, saves it under the subclass name,
	 * shows it, and re-enables the pull-down that onHeadLoading disabled.
	 */
	protected void endUpdate() {
		mLastUpdateDate = System.currentTimeMillis();
		SharedPreferencesDB.getInstance(getActivity())
				.updateListLastUpdateDate(BaseMyFallWallFragment.this.getClass().getName(), mLastUpdateDate);
		if (pullDownScrollView != null){
			pullDownScrollView.endUpdate(timeToString(mLastUpdateDate));
			pullDownScrollView.setEnable(true);
		}
	}

	protected void resetPullDownView() {

		// A header in state 1 is left alone; any other state is closed.
		if (pullDownScrollView != null
				&& pullDownScrollView.getState() != 1) {
			pullDownScrollView.end();
		}

	}

	/**
	 * Shows the header as loading and blocks pulling until endUpdate.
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
	 * A time within 60 s of now gives the "just now" string, and older positive times are
	 * formatted by DateUtil; for example, a load 30 s ago shows "just now". A zero time gives an
	 * empty string.
	 */
	protected String timeToString(long time) {
		String timeString = "";
		if (Calendar.getInstance().getTimeInMillis() - time <= 60000) {
			timeString = getResources().getString(galleryResource.getStringId("mc_gallery_just_now"));
		} else if (time > 0) {
			timeString = DateUtil.getFormatTime(time);
		}
		return timeString;
	}

	private void warnMessageById(String warnMessId) {
		// This makeText overload takes an int, which it reads as a string resource id.
		Toast.makeText(getActivity(), galleryResource.getStringId(warnMessId), Toast.LENGTH_SHORT).show();
	}

	private void warnMessageByStr(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh() {
		RefreshAsyncTask refreshAsync = new RefreshAsyncTask();
		refreshAsync.execute();
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	/**
	 * Does the same as tapping the load-more box, so other screens can page the wall.
	 */
	public void loadMore() {
		MoreTask moreTask = new MoreTask();
		moreTask.execute();
	}

	public ImageInfoActivity.LoadMoreDelegate getLoadMoreDelegate() {
		return loadMoreDelegate;
	}

	public void setLoadMoreDelegate(
			ImageInfoActivity.LoadMoreDelegate loadMoreDelegate) {
		this.loadMoreDelegate = loadMoreDelegate;
	}
	
	@Override
	public void onScrollChanged(MCScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		
		lastY = y;
		pullDownY = y;

		// Pull-down is allowed only while the wall sits at the very top.
		if (pullDownY == 0) {
			pullDownScrollView.setCanPullDown(true);
		} else {
			pullDownScrollView.setCanPullDown(false);
		}

		Handler handler = new Handler();
		// If lastY has moved past this event's y after 25 ms, scrolling away from the top is still
		// going on, so a header not in state 1 is closed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (y < lastY) {
					if (pullDownScrollView.getState() != 1) {
						pullDownScrollView.end();
					}
				}
			}
		}, 25);

	}

	//监听滚轴状态线程
	public class MonitorScrollViewState extends Thread {

		/**
		 * Starts true, so a new instance that was never started counts as finished.
		 */
		private boolean isFlingFinished = true;

		public boolean isFlingFinished() {
			return isFlingFinished;
		}

		@Override
		public void run() {
			// Cleared at start so the touch listener starts no second sampler during this run.
			isFlingFinished = false;
			try {
				while (!isFlingFinished) {
					// Sampled every 80 ms; two equal readings in a row mean scrolling has stopped.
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
						// Decides again which boxes keep bitmaps, now that the position is steady.
						changeImgVisable();
					}
					// Keeps the reading for the next comparison and for the window test.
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

	//控制加载MCImgBox和回收Bitmap
	private boolean isImgVisable(int marginTop){
		// For example, with scroll Y 0 and screen height 1280, a box is kept when its stored
		// bottom plus 55 lies in (-500, 1780).
		marginTop = marginTop + initTop;
		return (marginTop > (preYForScrollViewStateCompare - expandHeight) 
				&& marginTop < (preYForScrollViewStateCompare + scHeightWithImage + expandHeight));
	}
	
	private void loadVisableImgBox(int marginTop, MCImgBox imgBox, String url){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("margin_top", marginTop);
		map.put("image_box", imgBox);
		map.put("url", url);
		// Loads only boxes inside the window when they are added; every box is listed so later
		// passes can load or recycle it.
		if(isImgVisable(marginTop)){
			imgBox.loadImageByUrl(url);
		}
		imgBoxList.add(map);
	}
	
	/**
	 * Skipped during a refresh, because `imgBoxList` is being cleared and refilled then. The walk
	 * runs off the UI thread and holds the list's lock, so the UI thread cannot change it meanwhile.
	 */
	private void changeImgVisable() {
		if (isRefreshing) {
			MCLogUtil.e(TAG, "changeImgVisable return");
			return;
		}
		new Thread() {
			public void run() {
				synchronized (imgBoxList) {
					final int len = imgBoxList.size();
					// Adds and clears take the same lock, so len stays valid for the whole loop.
					for (int i = 0; i < len; i++) {
						HashMap<String, Object> map = imgBoxList.get(i);
						int marginTop = (Integer)map.get("margin_top");
						MCImgBox imgBox = (MCImgBox)map.get("image_box");
						if(isImgVisable(marginTop)){
							String url = (String)map.get("url");
							//加载当前可见区域imageBox对应的图片
							imgBox.loadImageByUrl(url);
						}
						else{
							// Boxes outside the window drop their bitmap and load it again once
							// they are back in range.
							imgBox.recyleImgBitmap();
						}
					}
				}
			};
		}.start();
	}

	private final int FLING_DOWN = 1;
	private final int FLING_UP = 2 ;
	private int currentFlingState = FLING_DOWN;
	
	private void onDestroyViewDo(){
		rootView.removeAllViews();
		preYForScrollViewStateCompare = 0;
		imgBoxList.clear();
	}
	
	private void onRefreshDo(){
		// Bitmaps are recycled before the boxes are forgotten, because after the clear no pass
		// reaches them.
		onPauseDo();
		imgBoxList.clear();
	}
	
	private void onPauseDo(){
		final int len = imgBoxList.size();
		for (int i = 0; i < len; i++) {
			MCImgBox imgBox = (MCImgBox) imgBoxList.get(i).get("image_box");
			imgBox.recyleImgBitmap();
			imgBox.destroyDrawingCache();
		}
	}
	
	/**
	 * 下拉刷新异步任务
	 *
	 */
	private class RefreshAsyncTask extends AsyncTask<Integer, Void, List<GalleryModel>>{
		
		// The page the wall had reached; it is kept unless the refresh replaces the wall.
		private int lastPage = page;
		
		@Override
		protected void onPreExecute() {
			// Page 1 is the ad key that getDetailAdData receives during this refresh.
			page = 1;
			onHeadLoading();
			
			//刷新前清空广告位
			mcAdViewBox.removeAllViews();
			
			isRefreshing = true;
		}

		@Override
		protected List<GalleryModel> doInBackground(Integer... integers) {

			MCLogUtil.e("", "" + galleryService);

			List<GalleryModel> galleryModels = getRefreshData();
			
			//广告信息获取
			getDataDoInBackground(null, new Integer(0));
			getDetailAdData(galleryModels, page, true);	//获取瀑布流详细页的广告信息
			return galleryModels;
		}

		@Override
		protected void onPostExecute(List<GalleryModel> result) {
			page = lastPage;
			if (result != null) {
				if (result.size() > 0) {
					
					// An error code in the first item marks the whole batch as failed, and the
					// wall keeps its old images.
					if(result.get(0).getErrorCode() != null
							&& !"".equals(result.get(0).getErrorCode())){
						warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(getActivity(), result.get(0).getErrorCode()));
						showLoadMoreBox();
					} else if (pullDownScrollView.getState() != 1) {
						page = 1;
						// Order matters: recycle and forget the old boxes, empty the columns and
						// heights, then draw again from index 0.
						onRefreshDo();
						clearFallWallImage();
						galleryModels.clear();
						currentImageSize = 0;
						
						int len = result.size();//瀑布流部分数据
						for(int i = 0; i<len; i++){
							galleryModels.add(result.get(i));
						}
						setImageView();
						
						// The first item carries whether another page exists.
						if (result.get(0).isHasNext()) {
							showLoadMoreBox();
						}else{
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
			// Visibility passes resume only after the new boxes are listed.
			isRefreshing = false;
		}
		
	}
	
	
	/**
	 * 加载更多异步任务
	 */
	private class MoreTask extends AsyncTask<Integer, Void, List<GalleryModel>>{

		@Override
		protected void onPreExecute() {
			showLoadingProgressBar();
			// The box takes no second tap until this load ends.
			loadMore.setClickable(false);
			// Raised first so getDetailAdData keys the new page's ads with it.
			page++;
		}

		@Override
		protected List<GalleryModel> doInBackground(Integer... integers) {
			List<GalleryModel> moreGalleryModels = getMoreData();
			getDetailAdData(moreGalleryModels, page, false);
			return moreGalleryModels;
		}

		@Override
		protected void onPostExecute(List<GalleryModel> moreGalleryModels) {
			super.onPostExecute(moreGalleryModels);
			
			hideLoadingProgressBar();
			if (moreGalleryModels != null) {
				// An empty batch leaves the page raised and shows the done box.
				if(moreGalleryModels.isEmpty()){
					showLoadDoneBox();
					warnMessageById("mc_gallery_warn_no_such_data");
				}else if(!StringUtil.isEmpty(moreGalleryModels.get(0).getErrorCode())){
					// A failure rolls the page back so the next tap asks for the same page again.
					page--;
					warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(getActivity(), moreGalleryModels.get(0).getErrorCode()));
					showLoadMoreBox();
				}else{
					// Appends to the wall list; setImageView then draws only the new items.
					galleryModels.addAll(moreGalleryModels);
					setImageView();

					if (moreGalleryModels.get(0).isHasNext()) {
						showLoadMoreBox();
					}else{
						showLoadDoneBox();
					}
				}

			} else {
				warnMessageById("mc_gallery_warn_no_such_data");
				page--;
				showLoadMoreBox();
			}
			
			// The delegate receives galleryAllList after every load, failed ones included.
			if (loadMoreDelegate != null) {
				loadMoreDelegate.dataChange(galleryAllList);
			}
			
			endUpdate();
		}
		
	}
	
	/**
	 * 银幕创建异步任务
	 *
	 */
	private class OnCreateAsyncTask extends AsyncTask<Integer, Void, List<GalleryModel>>{
		
		private boolean isLocal = false;
		
		@Override
		protected void onPreExecute() {
			onHeadLoading();
		}

		@Override
		protected List<GalleryModel> doInBackground(Integer... integers) {
			// The first page comes from the subclass; list ads and detail ads then load on the
			// same background thread.
			List<GalleryModel> galleryList = getCreateData();
			getDataDoInBackground(null, new Integer(0));	//广告数据获取
			getDetailAdData(galleryList, page, true);	//获取瀑布流详细页的广告信息
			return galleryList;
		}

		@Override
		protected void onPostExecute(List<GalleryModel> result) {
			if (result != null) {
				if (result.size() > 0) {
					
					if(result.get(0).getErrorCode() != null
							&& !"".equals(result.get(0).getErrorCode())){
						warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(getActivity(), result.get(0).getErrorCode()));
						showLoadMoreBox();
					} else {
						if (isLocal) {
							updateDataOnPostExecute(null);
						}
						
						// Lays out from index 0 with zeroed heights; views already in the columns
						// are not removed here.
						currentImageSize = 0;
						clearAllHeight();
						// A list already set through setGalleryModels is drawn as it is; result
						// only fills an empty list.
						if (galleryModels.size() <= 0) {
							galleryModels.addAll(result);
						}
						
						setImageView();
						
						if (result.get(0).isHasNext()) {
							showLoadMoreBox();
						}else{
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

	protected abstract List<GalleryModel> getCreateData();
	
	protected abstract List<GalleryModel> getMoreData();
	
	protected abstract List<GalleryModel> getRefreshData();
	
	@Override
	public void initDataOnPreExecute() {
		
	}
	
	//获取广告信息params-background
	@Override
	public void getDataDoInBackground(List<?> currentPageContentList, int page) {
		// Only the list position is requested.
		List<Integer> positionList = new ArrayList<Integer>();	//某一页所有广告的位置
		positionList.add(new Integer(PIC_LIST_POSITION));
		// Results come back through the delegate, which stores them and draws them into
		// mcAdViewBox.
		MCAdExhibitionHelper.getAdData(getActivity(), positionList, mcAdHelper, null, new MCAdGetViewDelegate() {
			@Override
			public void updateMCAdView(List<AdModel> result) {
				setAdList(result);
				updateDataOnPostExecute(null);
			}
		}, appKey);
	}

	@Override
	public void updateDataOnPostExecute(
			List<?> currentPageContentList) {
		// Draws adList into the ad box at the list position; this runs again each time the
		// callback delivers ads.
		MCAdExhibitionHelper.setAdViewBox(mcAdViewBox, PIC_LIST_POSITION, inflater, getAdList(), "list", mcAdHelper, appKey);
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
	
	/**
	 * 加载每页详细信息页的广告信息
	 * @param result 每页详细数据
	 * @param page 页码
	 * @param isRefresh 是否为刷新动作
	 */
	public void getDetailAdData(List<GalleryModel> result, int page, boolean isRefresh) {
		// A failed refresh keeps the detail list and its ads, as the wall keeps its images.
		if (isRefresh && result != null && !result.isEmpty()
				&& StringUtil.isEmpty(result.get(0).getErrorCode())) {	//刷新时用的容器
			adHashMap = new HashMap<Integer, List<AdModel>>();
			galleryAllList.clear();
		}
		// A null, empty or failed batch adds nothing to galleryAllList.
		if (result != null && !result.isEmpty()) {
			if (StringUtil.isEmpty(result.get(0).getErrorCode())) {	//确保数据为有效值
				// The ad position list is built from 2021, 30, the item count and 3, and the same
				// values are reused below to place placeholders. The 30 matches the page size
				// that the subclass requests (MyUploadFallWallFragment.PAGE_SIZE).
				List<Integer> positionList = MCPositionUtil.createAveragePosition(PIC_DETAIL_GOTO_POSITION, 30, result.size(), 3);
				// Each task calls this method from doInBackground, so this lookup runs on a
				// background thread.
				List<AdModel> mcAdModelList = MCAdExhibitionHelper.getAdData(getActivity(), positionList, mcAdHelper, null, appKey);
				if(mcAdModelList != null && mcAdModelList.size() > 0){
					// Keeps the ads of earlier pages unless a refresh replaced the map above.
					adHashMap = getAdHashMap();
					if (adHashMap == null) {
						adHashMap = new HashMap<Integer, List<AdModel>>();
					}
					
					adHashMap.put(new Integer(page), mcAdModelList);	//当前页广告列表
					// Ad entries go into a copy, so the batch the task returns to the wall stays
					// free of ads.
					result = getCurrPageDetailAdNum(new ArrayList<GalleryModel>(result), mcAdModelList, positionList, page);
				}
				// Without ads, the batch is appended unchanged.
				galleryAllList.addAll(result);
			}
		}
		
	}
	
	/**
	 *将广告位插入详细页数据列表中
	 * @param result 详细页数据列表
	 * @param mcAdModelList 广告数据
	 * @param positionList 广告位存放顺序列表
	 * @return result
	 */
	private List<GalleryModel> getCurrPageDetailAdNum(List<GalleryModel>result, List<AdModel> mcAdModelList, List<Integer> positionList, int page){
		// Collects the distinct ad positions, but only neighbouring duplicates collapse; for
		// example, positions A, A, B give A, B.
		int begin = mcAdModelList.get(0).getPo();	//广告的第一个出现广告位置
		List<Integer> mcAdIdsList = new ArrayList<Integer>();	//当前页所有的广告位的值
		mcAdIdsList.add(new Integer(begin));
		int size = mcAdModelList.size();
		for (int k = 0; k< size; k++) {
			if (begin != mcAdModelList.get(k).getPo()) {
				begin = mcAdModelList.get(k).getPo();
				mcAdIdsList.add(new Integer(begin));
			}
		}
		
		// A batch of 15 to 29 items gets one ad entry at index 15, whatever positions came back;
		// batches under 15 or over 30 get none.
		if (result.size() >= 15 && result.size() < 30) {	//插入相应的广告位置
			GalleryModel model = new GalleryModel();
			model.setAd(true);
			model.setPage(page);
			model.setAdPosition(PIC_DETAIL_GOTO_POSITION);
			result.add(15, model);
		} else if (result.size() == 30) {	//插入相应的广告位置
			int length = mcAdIdsList.size();
			for (int z = 0; z< length; z++) {
				if (mcAdIdsList.get(z).intValue() == PIC_DETAIL_GOTO_POSITION) {
					GalleryModel model = new GalleryModel();
					model.setAd(true);
					model.setPage(page);
					model.setAdPosition(PIC_DETAIL_GOTO_POSITION);
					result.add(15, model);
				} else if (mcAdIdsList.get(z).intValue() == 2022) {
					GalleryModel model = new GalleryModel();
					model.setAd(true);
					model.setPage(page);
					model.setAdPosition(2022);
					// The result depends on order. If the index-15 insert ran first, the list
					// already has 31 items and this entry lands before the last original item. If
					// this insert runs first, it is appended, and a later index-15 insert moves it
					// to index 31.
					result.add(30, model);
				}
			}
			
		}
		
		return result;
	}
}
