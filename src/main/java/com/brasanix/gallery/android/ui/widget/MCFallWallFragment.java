/*
 * Shows a board's gallery pictures as a three-column waterfall inside a pull-down scroll view.
 * Pages are fetched through GalleryService in AsyncTasks, which start when the fragment is
 * created, when the user pulls down to refresh and when the user taps load more. Each fetched
 * model becomes an MCImgBox added to whichever column is currently shortest. Each box is recorded
 * in imgBoxList with its bottom offset, so that once a polling thread sees the scroll position
 * settle, a background pass loads images near the screen and recycles the rest. galleryAllList
 * holds the same pages with ad placeholder models inserted, and a tapped image passes it to
 * ImageInfoActivity, while a separate banner ad is drawn into the ad box.
 */
package com.brasanix.gallery.android.ui.widget;

import android.app.Activity;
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
 * The pull-down view calls onRefresh through UpdateHandle, the scroll view reports offsets through
 * onScrollChanged, and the ad helper calls back through the MCAdInitDataDelegate methods.
 */
public class MCFallWallFragment extends Fragment implements MCConstant,MCPullDownView.UpdateHandle, MCScrollView.ScrollViewListener,MCAdInitDataDelegate {
    
    private RelativeLayout rootView;
    private RelativeLayout mcAdViewBox;
    private LinearLayout firstBox;
    private LinearLayout secondBox;
    private LinearLayout thirdBox;
    private RelativeLayout loadMore;
    private TextView loadText;
    private MCProgressBar progressBar;
    private List<GalleryModel> galleryModels;
    private List<GalleryModel> galleryAllList;//大图页面所有图片，包括了广告
    private GalleryService galleryService;
    private MCGalleryResource galleryResource;
    /**
     * A value of -1 makes every fetch use getGalleryListAll instead of the per-board content list.
     */
    private int boardId;
    /**
     * Null until setTAG is called; it is used in log lines and, joined to boardId, as the key
     * given to each MCImgBox.
     */
    private String TAG = null;
    /**
     * One-based page number: load more increments it before fetching and rolls it back on an error
     * or null result, and refresh resets it to 1.
     */
    private int page = 1;
    private int type = 2;
    /**
     * Latest scroll offset, overwritten on every scroll event so a delayed check can compare it
     * with the offset it captured.
     */
    private int lastY = 0;
    private int pullDownY = 0;
    private MCScrollView scrollView;
    
    private float density;
    private int screenWidth;
    /**
     * Width of one column in pixels, with 20dp taken out for gaps; for a 720px screen at density 2
     * this is (720 - 40) / 3 = 226.
     */
    private int picRealWidth;

    /**
     * Number of entries in galleryModels that already have an image box; setImageView lays out
     * only the entries from this index onward.
     */
    private int currentImageSize;
    
    /**
     * Running heights of the three columns in pixels, each the sum of its boxes' heights and top
     * margins; they decide which column gets the next box.
     */
    private int columnFirstHeight;
    private int columnTwoHeight;
    private int columnThreeHeight;

    private boolean isImgVisable;

    private int expandHeight = 500; // 增加检测高度 （上屏与下屏）
    /**
     * Pixels added to a box's bottom offset before it is tested against the visibility window.
     */
    private int initTop = 55;

    /**
     * Full display height, used as the visible span of the visibility window.
     */
    private int scHeightWithImage;

    /**
     * Written by the monitor thread once scrolling settles and read by isImgVisable as the top of
     * the window.
     */
    private int preYForScrollViewStateCompare; // 前面一次的高度

    /**
     * Top margin of every box, 5dp converted to pixels in onCreate.
     */
    private int top;

    private int currentPosition;
    /**
     * Supplied from outside through setHandler and passed to each new MCImgBox; it stays null
     * until set.
     */
    private Handler handler;
    
    /**
     * Each map holds margin_top (the box's bottom offset), image_box and url. Calls on a
     * synchronizedList lock the list itself, so while the visibility pass holds that lock, adds
     * and clears from other threads wait.
     */
    private List<HashMap<String, Object>> imgBoxList = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());
    private MonitorScrollViewState monitorScrollViewStateThread;

    private boolean isRefreshing = false; // 是否正在刷新数据
    private final int FLING_DOWN = 1;
    private final int FLING_UP = 2;
    private int currentFlingState = FLING_DOWN;
    /**
     * Given galleryAllList after every load-more result.
     */
    private ImageInfoActivity.LoadMoreDelegate loadMoreDelegate;
    
    private MCPullDownScrollView pullDownScrollView;
    
    private LayoutInflater inflater;
    private FallWallFragmentListener fallWallFragmentListener;
    
    /**
     * Banner ads received by the asynchronous ad callback and drawn by updateDataOnPostExecute.
     */
    private List<AdModel> adList;
    /**
     * Ads for the detail pages, keyed by page number; a refresh replaces the map.
     */
    private HashMap<Integer,List<AdModel>> adHashMap;
    private MCAdHelper mcAdHelper;
    private String appKey;
    
    
    //记录异步任务, 清空时使用
    private List<AsyncTask> asyncTaskList;

    public static MCFallWallFragment newInstance() {
        return new MCFallWallFragment();
    }
    
    /**
     * Time of the last completed load, kept in SharedPreferencesDB under this class name; 0 means
     * no time is shown in the header.
     */
    protected Long mLastUpdateDate;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onCreateView, so the services, resources and sizes built here are
        // ready when the layout is inflated.
        super.onCreate(savedInstanceState);
        
        // 初始化service
        galleryService = new GalleryServiceImpl(getActivity());
        galleryResource = MCGalleryResource.getInstance(getActivity());
        galleryModels = new ArrayList<GalleryModel>();
        galleryAllList = Collections.synchronizedList(new ArrayList<GalleryModel>());
        density = PhoneUtil.getDisplayDensity(getActivity());
        screenWidth = PhoneUtil.getDisplayWidth(getActivity());
        picRealWidth = (int) ((screenWidth - 20 * density) / 3f);
        scHeightWithImage = PhoneUtil.getDisplayHeight(getActivity());
        
        // The key is the runtime class name, so a subclass keeps its own update time.
        mLastUpdateDate = SharedPreferencesDB.getInstance(getActivity()).getListLastUpdateDate(getClass().getName());
        
        top = (int) (5 * density);
        
        inflater = LayoutInflater.from(getActivity());
        mcAdHelper = new MCAdHelper(getActivity());
        appKey = new GalleryAdServiceImpl(getActivity()).getForumKey();
        asyncTaskList = new ArrayList<AsyncTask>();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FallWallFragmentListener; any other activity makes this
        // cast throw ClassCastException.
        fallWallFragmentListener = (FallWallFragmentListener)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MCLogUtil.e(TAG, boardId + "onCreateView");
        // The layout is inflated without a parent, and the returned root is what the fragment
        // shows.
        rootView = (RelativeLayout) inflater.inflate(galleryResource.getLayoutId("mc_gallery_widget_waterfall_image"),
                null);

        mcAdViewBox = (RelativeLayout) rootView.findViewById(galleryResource
				.getViewId("mc_ad_box"));         
        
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
        loadText = (TextView) rootView.findViewById(galleryResource
                .getViewId("mc_gallery_fall_wall_loadmore_text"));
        pullDownScrollView = (MCPullDownScrollView) rootView.findViewById(galleryResource.getViewId("mc_gallery_pulldown_scroll"));
        pullDownScrollView.getmTitle().setTextColor(getResources().getColor(galleryResource.getColorId("mc_gallery_pic_list_load_more_text_color")));
        pullDownScrollView.setProgressBarBackground("loading1");
        scrollView = (MCScrollView) rootView.findViewById(galleryResource.getViewId("mc_gallery_waterfall_layout"));
        
        // A stored time of 0 leaves the header's update-time text unset.
        if(mLastUpdateDate != 0) {
            pullDownScrollView.setUpdateDate(timeToString(mLastUpdateDate));
        }
        
        // From here on, a pull-down gesture calls onRefresh; initActions then wires the load-more
        // click and the touch listener that starts scroll monitoring.
        pullDownScrollView.setUpdateHandle(this);
        initActions();
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MCLogUtil.e(TAG, boardId + "onActivityCreated");
        // The first load. The task reads boardId, page and type from the fields and ignores the
        // parameters passed here; it is recorded so onDestroyView can cancel it.
        AsyncTask taskTemp = new OnCreateAsyncTask().execute(new Integer[] { 
                boardId, page, type});
        asyncTaskList.add(taskTemp);
    }
    
    @Override
    public void onStart() {
        MCLogUtil.e(TAG, boardId + "onStart");
        super.onStart();
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        MCLogUtil.e(TAG, boardId + "onResume");
        MCLogUtil.e(TAG, lastY + "----imageboxList.size()---->" + imgBoxList.size());
        // onStop recycled every bitmap, so this pass reloads the boxes that are inside the current
        // window.
        changeImgVisable();   
        
    }
    
    @Override
    public void onStop() {
        super.onStop();
        MCLogUtil.e(TAG, boardId + "onStop");
        // Bitmaps are freed while the fragment is not visible, but their entries stay in
        // imgBoxList so onResume can reload them.
        onPauseDo();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MCLogUtil.e(TAG, boardId + "onDestroyView");
        // Views and box records go first, then every recorded task is cancelled so no late result
        // writes into the discarded layout.
        onDestroyViewDo();
        stopAllTask();  
    }
    
    @Override
    public void onDestroy() {
        MCLogUtil.e(TAG, boardId + "onDestroy");
        super.onDestroy();
    }

    private void initActions() {
        loadMore.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each tap starts a separate MoreTask, and the task is recorded for cancellation.
                AsyncTask taskTemp = new MoreTask().execute();
                asyncTaskList.add(taskTemp);
            }
        });
        scrollView.setScrollViewListener(this);

        // The thread is created but not started; its flag begins as true, so the first finger lift
        // starts it.
        monitorScrollViewStateThread = new MonitorScrollViewState();
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) { // 抬手
                    // A new monitor starts only when the previous one has stopped polling, so at
                    // most one poll loop runs at a time.
                    if(monitorScrollViewStateThread.isFlingFinished()) {
                        monitorScrollViewStateThread.interrupt();
                        monitorScrollViewStateThread = new MonitorScrollViewState();
                        monitorScrollViewStateThread.start();
                    }
                }

                // Returning false leaves the event to the scroll view, so scrolling and flinging
                // still work.
                return false;
            }
        });
    }

    private void setImageViewByUrl(int position, final int topicId, String url, float ratio) {
        // 创建imageBox
        if(getActivity() != null) {
            final MCImgBox imgBox = new MCImgBox(getActivity(), handler, false, boardId + TAG);
            imgBox.setTag(position);
            // The address is rewritten by ImageCache for a 200x200 size before the box loads it.
            final String realUrl = ImageCache.formatUrl(url, "200x200");
            imgBox.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            ImageInfoActivity.class);
                    //取得图片再galleryAllList当中的位置
                    synchronized (galleryAllList) {
                        int size = galleryAllList.size();
                        for(int i = 0; i < size; i++) {
                            if(topicId == galleryAllList.get(i).getTopicId()) {
                                intent.putExtra("position", i);
                            }
                        }
                        intent.putExtra("galleryModels", new ArrayList<GalleryModel>(galleryAllList));
                    }
                    intent.putExtra("currentPosition", 
                            currentPosition);
                    startActivity(intent);
                }
            });
    
            int realHeight = 0;
            // Height is width times ratio, capped at twice the width, and a ratio of 0 is treated
            // as a square. With a width of 226, a ratio of 1.5 gives 339 and a ratio of 3 gives
            // 452.
            if (ratio > 2.0) {
                realHeight = picRealWidth * 2;
            } else {
                if (ratio == 0) {
                    ratio = 1;
                }
                realHeight = (int) (picRealWidth * ratio);
            }
    
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, realHeight);
    
            lp.topMargin = top;
            // The box goes to the shortest column; on ties the first column wins, then the second.
            int choose = getMin(columnFirstHeight, columnTwoHeight, columnThreeHeight);
            if (choose == columnFirstHeight) {
                // The column height is raised before registering, so the stored offset is the new
                // box's bottom edge, and the visibility check uses that edge.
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
        
    }
    
    public void setImageView() {
        // The loop only appends; to rebuild the grid from the start, callers first reset
        // currentImageSize and the column heights. The position passed in equals i, because both
        // advance together.
        for (int i = currentImageSize; i < galleryModels.size(); i++) {
            setImageViewByUrl(currentImageSize, 
                    galleryModels.get(i).getTopicId(),
                    galleryModels.get(i).getUrl(), 
                    galleryModels.get(i).getRatio());
            currentImageSize++;
        }
    }

    /**
     * Returns the smallest value rather than an index, so the caller matches it back to a column
     * by comparing values.
     */
    private int getMin(int first, int two, int three) {
        int min = first;
        min = min > two ? two : min;
        min = min > three ? three : min;
        return min;
    }

    /**
     * Removes the boxes and resets the heights; clearAllHeight below only resets the heights for a
     * layout that is already empty.
     */
    private void clearFallWallImage() {
        firstBox.removeAllViews();
        columnFirstHeight = 0;
        secondBox.removeAllViews();
        columnTwoHeight = 0;
        thirdBox.removeAllViews();
        columnThreeHeight = 0;
    }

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

    /**
     * 显示load more框
     */
    public void showLoadMoreBox() {
        loadText.setText(getResources().getString(
                galleryResource.getStringId("mc_gallery_home_page_load_more_text")));
        loadMore.setClickable(true);
    }

    /**
     * 显示已经加载完成框
     */
    public void showLoadDoneBox() {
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
    
    protected void endUpdate() {
        // Stamps and stores the current time, closes the header with that time, and allows pulling
        // again after onHeadLoading disabled it.
        mLastUpdateDate = System.currentTimeMillis();
        SharedPreferencesDB.getInstance(getActivity()).updateListLastUpdateDate(
        		getClass().getName(), mLastUpdateDate);
        if (pullDownScrollView != null) {
            pullDownScrollView.endUpdate(timeToString(mLastUpdateDate));
            pullDownScrollView.setEnable(true);
        }
    }
    
    protected void resetPullDownView() {
        if (pullDownScrollView != null) {
            // Only a header that is open is closed.
            if(pullDownScrollView.getState() != MCPullDownView.STATE_CLOSE) {
            	pullDownScrollView.end();
            }
        }
    }
    
    public void onHeadLoading() {
        if(pullDownScrollView != null && pullDownScrollView != null) {
            // Pulling is disabled until endUpdate runs, so a second refresh cannot start while one
            // is in progress.
            pullDownScrollView.update();
            pullDownScrollView.setEnable(false);
        }
    }
    

    protected String timeToString(long time) {
        String timeString = "";
        Calendar now = Calendar.getInstance();
        // Anything less than a minute old, and any time in the future, shows the just-now string;
        // a time of 0 that is older gives an empty string.
        if (now.getTimeInMillis() - time <= 60 * 1000) {
            timeString = getResources().getString(
                    galleryResource.getStringId("mc_gallery_just_now"));
        } else if (time > 0) {
            timeString = DateUtil.getFormatTime(time);
        }
        return timeString;
    }

    private void warnMessageById(String warnMessId) {
        // The resource id is passed, so Toast resolves the text itself.
        Toast.makeText(getActivity(),
                galleryResource.getStringId(warnMessId),
                Toast.LENGTH_SHORT).show();
    }

    private void warnMessageByStr(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onRefresh() {
        // Called by the pull-down view when the user releases a pull.
        AsyncTask taskTemp = new RefreshAsyncTask().execute(new Integer[0]);
        asyncTaskList.add(taskTemp);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void loadMore() {
        // Public entry point that does the same thing as tapping the load-more box.
        AsyncTask taskTemp = new MoreTask().execute(new Integer[0]);
        asyncTaskList.add(taskTemp);
    }
    
    public ImageInfoActivity.LoadMoreDelegate getLoadMoreDelegate() {
        return loadMoreDelegate;
    }

    public void setLoadMoreDelegate(ImageInfoActivity.LoadMoreDelegate loadMoreDelegate) {
        this.loadMoreDelegate = loadMoreDelegate;
    }

    /**
     * 滚动事件,控制是否可以下拉刷新
     */
    @Override
    public void onScrollChanged(MCScrollView scrollView, int x, final int y, int oldx, int oldy) {
        // lastY is updated on every event, so the delayed check below compares the offset it
        // captured with the newest one.
        lastY = y;
        pullDownY = y;
        
        // Pulling down is allowed only when the content is scrolled to the very top.
        if (pullDownY == 0) {
            pullDownScrollView.setCanPullDown(true);
        }else {
            pullDownScrollView.setCanPullDown(false);
        }
        
        // After 25 ms, if the scroll position has moved past y, any pull-down header that is not
        // in STATE_CLOSE is closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (y < lastY) { // 向上滑动
                    if(pullDownScrollView.getState() != MCPullDownView.STATE_CLOSE) {
                        pullDownScrollView.end();
                    }
                }

            }
        }, 25);

    }

    private void loadVisableImgBox(int marginTop, MCImgBox imgBox, final String url) {
        // Every box is recorded whether or not it loads now, so later visibility passes can load
        // or recycle it.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("margin_top", marginTop);
        map.put("image_box", imgBox);
        map.put("url", url);

        if (isImgVisable(marginTop)) {
            imgBox.loadImageByUrl(url);
        }

        imgBoxList.add(map);
    }

    private boolean isImgVisable(int marginTop) {
        // A box counts as visible when its bottom offset plus initTop falls inside the settled
        // scroll offset, widened by expandHeight on both sides. With the offset at 1000 and a
        // 1280px screen, that range is between 500 and 2780.
        int margintopTemp = marginTop + initTop;
        return margintopTemp > preYForScrollViewStateCompare - expandHeight
                && margintopTemp < preYForScrollViewStateCompare + scHeightWithImage
                        + expandHeight;
    }

    /**
     * 监控imageBox可见,不可见
     */
    private void changeImgVisable() {
        // A refresh is replacing the boxes, so no pass runs until it ends.
        if(isRefreshing){
            MCLogUtil.e(TAG, "changeImgVisable return");
            return;
        }
        
        // The pass runs off the UI thread and holds the list lock for the whole scan, so boxes
        // cannot be added or cleared halfway through.
        new Thread() {
            public void run() {

                synchronized (imgBoxList) {
                    int len = imgBoxList.size();
                    for (int i = 0; i < len; i++) {
                        HashMap<String, Object> map = imgBoxList.get(i);
                        int marginTop = (Integer) map.get("margin_top");
                        MCImgBox imgBox = (MCImgBox) map.get("image_box");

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
    
    private void onDestroyViewDo() {
        // The scroll baseline is reset to 0, matching the offset of a freshly created view.
        rootView.removeAllViews();
        preYForScrollViewStateCompare = 0;
        imgBoxList.clear();
    }
    
    private void onRefreshDo() {
    	// Frees the current bitmaps, then drops the records, because a refresh lays out new boxes.
    	onPauseDo();
    	imgBoxList.clear();
    }
    
    private void onPauseDo() {
        int len = imgBoxList.size();
        for (int i = 0; i < len; i++) {
            HashMap<String, Object> map = imgBoxList.get(i);
            MCImgBox imgBox = (MCImgBox) map.get("image_box");
            imgBox.recyleImgBitmap();
            // The entries stay in the list, so the boxes can be reloaded later.
            imgBox.destroyDrawingCache();
        }
    }

    @Override
    public void initDataOnPreExecute() {
        
    }

    @Override
    public void getDataDoInBackground(List<?> currentPageContentList, int page) {
        // The banner ad is requested only for a non-empty page. The page argument is not read.
        if((currentPageContentList != null && currentPageContentList.size() != 0)){
            List<Integer> positions = new ArrayList<Integer>();
            positions.add(new Integer(PIC_LIST_POSITION));
        	MCAdExhibitionHelper.getAdData(getActivity(), positions, mcAdHelper, null,  
            		new MCAdGetViewDelegate(){
						// Runs when the asynchronous ad fetch returns: it stores the ads and draws
						// them into the ad box.
						public void updateMCAdView(List<AdModel> result) {
							setAdList(result);
		                    updateDataOnPostExecute(null);
						}
                    }, 
                    appKey);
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
    public void updateDataOnPostExecute(List<?> currentPageContentList) {
		// The argument is ignored; the stored adList is drawn into mcAdViewBox in list style.
		MCAdExhibitionHelper.setAdViewBox(mcAdViewBox, PIC_LIST_POSITION, 
          		inflater, this.getAdList(), "list", mcAdHelper,appKey);
    }
    
    public void getDetailAdData(List<GalleryModel> result, int page, boolean isRefresh) {
        // A refresh starts a new ad map and empties the detail list before the new first page is
        // added.
        if(isRefresh) {
            adHashMap = new HashMap<Integer, List<AdModel>>();
            galleryAllList.clear();
        }
        // A page with an error code, or an empty page, leaves galleryAllList unchanged.
        if((result != null && !result.isEmpty() && StringUtil.isEmpty(result.get(0).getErrorCode()))) {
            // 每一页有多个广告的流程
            /**将要显示的所有广告位放入*/
            List<Integer> positions 
                = MCPositionUtil.createAveragePosition(2021, DEFAULT_PAGE_SIZE, result.size(),3);
            
            // This overload takes no view callback and returns the ads directly; it is called from
            // doInBackground, off the UI thread.
            List<AdModel> adList = MCAdExhibitionHelper.getAdData(getActivity(), positions, mcAdHelper, null, appKey);
            
            if(adList != null && adList.size() > 0) {
                adHashMap = this.getAdHashMap();
                if(adHashMap == null) {
                    adHashMap = new HashMap<Integer, List<AdModel>>();
                }
                // The ads are stored under this page's number.
                adHashMap.put(new Integer(page), adList);
                //整理当前广告位对应的位置
                result = getCurrPageDetailAdNum(new ArrayList<GalleryModel>(result), adList, positions, page);  
            }
            // Without ads the page is added as fetched.
            galleryAllList.addAll(result);
        }
    }

    /**
     * Turns the ad list into distinct position values and inserts ad placeholder models into the
     * page. Only consecutive duplicates are dropped, so a sequence like 2021, 2022, 2021 keeps
     * three entries. The inserts go into the list passed in, so getDetailAdData passes a copy
     * and the wall's own list stays free of ad entries.
     */
    private List<GalleryModel> getCurrPageDetailAdNum(List<GalleryModel> result, List<AdModel> adList, 
            List<Integer> positions, int page) {
        //当前页的第一个广告
        int begin = adList.get(0).getPo();
        List<Integer> resultPositions = new ArrayList<Integer>();
        resultPositions.add(new Integer(begin));
        
        //根据值不等，不取重
        int adSize = adList.size();
        for(int i = 0; i < adSize; i++) {
            if(begin != adList.get(i).getPo()) {
                begin = adList.get(i).getPo();
                resultPositions.add(new Integer(begin));
            }
        }
        
        //根据GalleryModels的大小，判断可以显示的广告位并插入
        if(result.size() >= 15 && result.size() < 30) {
            GalleryModel galleryModel = new GalleryModel();
            galleryModel.setAd(true);
            galleryModel.setPage(page);
            galleryModel.setAdPosition(2021);
            result.add(15, galleryModel);
        }else if(result.size() == 30) {
            // For a full page of 30, each collapsed position adds a placeholder, 2021 at index 15
            // and 2022 at index 30. With positions 2021 then 2022, items o0 to o29 become o0 to
            // o14, ad, o15 to o28, ad, o29.
            int size = resultPositions.size();
            for(int j = 0; j < size; j++) {
                if(resultPositions.get(j) == 2021) {
                    GalleryModel galleryModel = new GalleryModel();
                    galleryModel.setAd(true);
                    galleryModel.setPage(page);
                    galleryModel.setAdPosition(2021);
                    result.add(15, galleryModel);
                }else if(resultPositions.get(j) == 2022) {
                    GalleryModel galleryModel = new GalleryModel();
                    galleryModel.setAd(true);
                    galleryModel.setPage(page);
                    galleryModel.setAdPosition(2022);
                    result.add(30, galleryModel);
                }
                
            }
        }
        
        return result;
    }
    
    
    /**
     * 监控当前的ScrollView滚动的状态
     */
    public class MonitorScrollViewState extends Thread {
        /**
         * Starts as true, so a monitor that has not run yet counts as finished and may be replaced
         * and started.
         */
        private boolean isFlingFinished = true;
        
        public boolean isFlingFinished() {
            return isFlingFinished;
        }

        /**
         * Polls the scroll offset every 80ms. When two reads in a row are equal, scrolling has
         * stopped: the flag is set, the baseline is stored and a visibility pass runs.
         */
        public void run() {

            isFlingFinished = false;

            try {
                // The loop ends after the iteration that sees the settled offset, because the flag
                // was set in that same iteration.
                while (!isFlingFinished) {
                    int nowY = scrollView.getScrollY();
                    if (nowY == preYForScrollViewStateCompare) { // 滚动状态监测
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
                    // Every read becomes the baseline for the next comparison.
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

    public interface FallWallFragmentListener {
        /**
         * The interface the host activity must implement, as required by onAttach.
         */
        void imgVisibleChange();
    }
    
    private void stopAllTask() {
        // Every task ever recorded is cancelled with interruption; a task that already finished is
        // not affected.
        for(int i = 0; i < asyncTaskList.size(); i++) {
            asyncTaskList.get(i).cancel(true);
        }
    }
    
    /**
     * 刷新数据
     */
    private class RefreshAsyncTask extends
            AsyncTask<Integer, Void, List<GalleryModel>> {

        // The detail list, its ads and the page from before the refresh. They are put back unless
        // the grid takes the refreshed page.
        private List<GalleryModel> lastAllList;
        private HashMap<Integer, List<AdModel>> lastAdHashMap;
        private int lastPage;

        @Override
        protected void onPreExecute() {
            // The snapshot is a copy, because doInBackground clears galleryAllList before the
            // result is judged.
            lastAllList = new ArrayList<GalleryModel>(galleryAllList);
            lastAdHashMap = adHashMap;
            lastPage = page;
            // A refresh always fetches the first page; the old page number is restored if the grid
            // keeps its data.
            page = 1;
            onHeadLoading();
            // The old banner is removed, and the ad callback started in doInBackground draws the
            // new one.
            mcAdViewBox.removeAllViews();
            // This blocks visibility passes until onPostExecute ends.
            isRefreshing = true;
        }

        @Override
        protected List<GalleryModel> doInBackground(Integer... params) {
            MCLogUtil.e("", String.valueOf(galleryService));
            List<GalleryModel> galleryModels;
			if(boardId == -1) {
				galleryModels = galleryService
						.getGalleryListAll(page, type, DEFAULT_PAGE_SIZE);
			}else {
				galleryModels = galleryService
						.getGalleryContentList(boardId, page, type, DEFAULT_PAGE_SIZE);
			}
                        
            // Starts the asynchronous banner ad fetch, then rebuilds the detail list from the new
            // first page.
            getDataDoInBackground(galleryModels, new Integer(0));
            getDetailAdData(galleryModels, page, true);
            
            return galleryModels;
        }

        @Override
        protected void onPostExecute(List<GalleryModel> result) {
            if (result != null) {
                if (result.size() > 0) {
                    if (result.get(0).getErrorCode() != null
                            && !"".equals(result.get(0).getErrorCode())) {
                        // On an error, lastAllList is still set, so the old detail list, ads and
                        // page are restored below.
                        warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(getActivity(),
                                result.get(0).getErrorCode()));
                        showLoadMoreBox();
                    } else {
                        // The grid is replaced only when the pull-down header is not closed.
                        // Otherwise the fetched data is dropped, and the detail list, its ads and
                        // the page are put back below.
                        if(pullDownScrollView.getState() != MCPullDownView.STATE_CLOSE) {
                            // Clearing the snapshot keeps the block below from overwriting the
                            // refreshed detail list.
                            lastAllList = null;
                            // Old bitmaps and records are freed, the columns are emptied, and the
                            // counter is reset, so setImageView lays out the new page from index
                            // 0.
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
                    }
                } else {
                    // An empty result leaves the grid as it was, and the old detail state is
                    // restored.
                    showLoadDoneBox();
                    warnMessageById("mc_gallery_warn_no_such_data");
                }
            } else {
                showLoadMoreBox();
                warnMessageById("mc_gallery_warn_no_such_data");
            }
            // Runs in every outcome except a refresh that replaced the grid.
            if (lastAllList != null) {
                galleryAllList.clear();
                galleryAllList.addAll(lastAllList);
                adHashMap = lastAdHashMap;
                page = lastPage;
            }
            // The header is closed and pulling is allowed again, whatever the result.
            endUpdate();
            isRefreshing = false; 
        }
    }

    /**
     * 加载更多
     */
    private class MoreTask extends AsyncTask<Integer, Void, List<GalleryModel>> {

        @Override
        protected void onPreExecute() {
            showLoadingProgressBar();
            // The page number is advanced on the UI thread before the background fetch reads it.
            page++;
        }

        @Override
        protected List<GalleryModel> doInBackground(Integer... params) {
        	List<GalleryModel> galleryModels;
		        if(boardId == -1) {
						galleryModels = galleryService.getGalleryListAll(page, type, DEFAULT_PAGE_SIZE);
					}else {
						galleryModels = galleryService.getGalleryContentList(boardId, page, type, DEFAULT_PAGE_SIZE);
		        }
            
            // With isRefresh false, the page's models and ad placeholders are added after the
            // existing detail entries.
            getDetailAdData(galleryModels, page, false);
            return galleryModels;
        }

        @Override
        protected void onPostExecute(List<GalleryModel> result) {
            super.onPostExecute(result);
            hideLoadingProgressBar();
            if (result != null) {
                if (result.isEmpty()) {
                    // An empty page keeps the increased page number and marks loading as done.
                    showLoadDoneBox();
                    warnMessageById("mc_gallery_warn_no_such_data");
                } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    // The failed page number is undone, so the next tap asks for the same page
                    // again.
                    page--;
                    warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(getActivity(),
                            result.get(0).getErrorCode()));
                    showLoadMoreBox();
                    
                } else {
                    // Only the new models get boxes, because setImageView starts at
                    // currentImageSize.
                    galleryModels.addAll(result);
                    setImageView();
                    if (result.get(0).isHasNext()) {
                        showLoadMoreBox();
                    } else {
                        showLoadDoneBox();
                    }
                }
            } else {
                warnMessageById("mc_gallery_warn_no_such_data");
                // A null result also undoes the page increment, but the load-more box is left in
                // its current state.
                page--;
            }
            
            // The delegate receives the detail list whatever the result, including error and empty
            // cases.
            if (loadMoreDelegate != null) {
                loadMoreDelegate.dataChange(galleryAllList);
            }
            
            
            endUpdate();
        }
    }

    /**
     * 程序开始
     */
    private class OnCreateAsyncTask extends
            AsyncTask<Integer, Void, List<GalleryModel>> {
        
        /**
         * Set when the task reuses models already held in memory instead of fetching.
         */
        private boolean isLocal = false;
        
        @Override
        protected void onPreExecute() {
            onHeadLoading();
        }

        @Override
        protected List<GalleryModel> doInBackground(Integer... params) {
			List<GalleryModel> galleryList;
			// Models are already held, for example after the view was destroyed and created again,
			// or after setGalleryModels was called; no network or ad request is made.
			if (galleryModels.size() > 0) {
				// 本地有数据
				isLocal = true;
				galleryList = galleryModels;
			} else {
				if (boardId == -1) {
					galleryList = galleryService.getGalleryListAll(page, type,
							DEFAULT_PAGE_SIZE);
				} else {
					galleryList = galleryService.getGalleryContentList(boardId,
							page, type, DEFAULT_PAGE_SIZE);
				}
				
                // The banner ad fetch starts, and the detail list is rebuilt as if this were a
                // refresh.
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
                        warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(getActivity(),
                                result.get(0).getErrorCode()));
                        showLoadMoreBox();
                    } else {
                        if(isLocal) {
                            // Reused data gets no new ad callback, so the banner already stored is
                            // drawn into the new ad box.
                            updateDataOnPostExecute(null);
                        }
                        // The new layout is empty, so the counter and heights restart at zero and
                        // every held model is laid out again.
                        currentImageSize = 0;
                        clearAllHeight();
                        // Fetched results are added only when nothing was held; local data is
                        // already the same list.
                        if(galleryModels.size() <= 0) {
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
            // Closes the header opened in onPreExecute, stores the time and allows pulling again.
            endUpdate();
        }
    }

}
