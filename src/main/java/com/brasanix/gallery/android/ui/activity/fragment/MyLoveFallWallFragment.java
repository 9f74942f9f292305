/*
 * Shows the user's favourite images as a three-column waterfall, with pull-down refresh, a
 * load-more box and ad slots. onActivityCreated starts OnCreateAsyncTask, which reuses
 * galleryModels when it already holds items and otherwise fetches page 1 at 50 items per page;
 * RefreshAsyncTask and MoreTask fetch page 1 again or the next page. Every fetched page passes
 * through getDetailAdData, which also builds galleryAllList, with ad placeholders, for the detail
 * screen. setImageView places each new item in the shortest column and records it in imgBoxList,
 * and bitmaps load only for boxes near the visible area. MonitorScrollViewState re-checks that set
 * once a scroll stops, sharing page, the column heights and preYForScrollViewStateCompare with the
 * other paths.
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
 * It gets onRefresh from the pull-down header as MCPullDownView.UpdateHandle and onScrollChanged
 * from the scroll view as MCScrollView.ScrollViewListener. As MCAdInitDataDelegate it supplies the
 * list-ad hooks, and MCConstant supplies MY_LOVE_POSITION and PIC_DETAIL_GOTO_POSITION.
 */
public class MyLoveFallWallFragment extends Fragment implements MCConstant, MCPullDownView.UpdateHandle, MCScrollView.ScrollViewListener,
        MCAdInitDataDelegate {

    /**
     * Log tag, and also part of each image box's tag (boardId + TAG); it can be replaced through
     * setTAG.
     */
    private String TAG = "MyLoveFallWallFragment";

    /**
     * Used in log lines and in each image box's tag; set through setBoardId.
     */
    private int boardId;
    /**
     * 1-based page of favourites last requested; MoreTask raises it before fetching and lowers it
     * again when that fetch fails.
     */
    private int page = 1;
    private int type = 2;

    /**
     * Holds the list ad drawn by updateDataOnPostExecute; it is emptied when a refresh starts.
     */
    private RelativeLayout mcAdViewBox;
    private LinearLayout firstBox;
    private LinearLayout secondBox;
    private LinearLayout thirdBox;
    /**
     * Load-more box: tappable while more pages exist, not tappable once all pages are loaded or
     * while MoreTask runs.
     */
    private RelativeLayout loadMore;
    private MCProgressBar progressBar;
    private TextView loadText;

    private GalleryService galleryService;
    /**
     * Items laid out on the wall in server order, without ad placeholders; setImageView draws from
     * index currentImageSize onward.
     */
    private List<GalleryModel> galleryModels;
    /**
     * The same items with ad placeholders inserted per page. It is handed to ImageInfoActivity and
     * loadMoreDelegate and changed on worker threads, so multi-step access locks it.
     */
    private List<GalleryModel> galleryAllList;
    private MCGalleryResource galleryResource;
    /**
     * Registry of every placed box, as maps holding margin_top (the column height at the box's
     * bottom edge), image_box and url; walked to load or recycle bitmaps.
     */
    private List<HashMap<String, Object>> imgBoxList;
    private float density;
    /**
     * Passed into each MCImgBox; null unless setHandler was called.
     */
    private Handler handler;
    private int screenWidth;
    private int picRealWidth;
    /**
     * Running height of each column, gaps included; setImageViewByUrl grows the shortest one. All
     * three go back to 0 whenever the wall is redrawn from the start.
     */
    private int columnFirstHeight;
    private int columnTwoHeight;
    private int columnThreeHeight;
    /**
     * Number of galleryModels items already placed on the wall.
     */
    private int currentImageSize;
    /**
     * Gap above each box in pixels, 5dp.
     */
    private int top;
    /**
     * Index received through setCurrentPosition and forwarded unchanged to ImageInfoActivity.
     */
    private int currentPosition;

    private boolean isImgVisable;

    private MCScrollView scrollView;
    /**
     * Latest scroll Y, read by the delayed check in onScrollChanged to see whether scrolling went
     * on.
     */
    private int lastY = 0;
    private int pullDownY = 0;
    protected Long mLastUpdateDate;
    private MCPullDownScrollView pullDownScrollView;
    private RelativeLayout rootView;
    /**
     * Full display height, used as the visible span in isImgVisable.
     */
    private int scHeightWithImage;
    private MonitorScrollViewState monitorScrollViewStateThread;
    /**
     * Scroll Y seen at the last 80 ms poll; once a scroll settles it is the point the visibility
     * window is built around. Written by the monitor thread and reset to 0 in onDestroyViewDo.
     */
    private int preYForScrollViewStateCompare;
    /**
     * Extra pixels above and below the screen in which images still load, so nearby boxes are
     * ready before they scroll in.
     */
    private int expandHeight = 500;
    /**
     * Offset added to a box's bottom edge before the visibility test.
     */
    private int initTop = 55;
    /**
     * Receives galleryAllList at the end of each load-more.
     */
    private ImageInfoActivity.LoadMoreDelegate loadMoreDelegate;

    private boolean isRefreshing = false;

    private LayoutInflater inflater;
    private List<AdModel> adList;
    private HashMap<Integer, List<AdModel>> adHashMap;
    private MCAdHelper mcAdHelper;
    /**
     * Key passed with every ad request, taken from GalleryAdServiceImpl.getForumKey.
     */
    private String appKey;
    /**
     * Every task started here is kept, so stopAllTask can cancel them when the view goes.
     */
    private List<AsyncTask> asyncTaskList;
    private final int FLING_DOWN = 1;
    private final int FLING_UP = 2;
    private int currentFlingState = FLING_DOWN;


    /**
     * Returns a fragment with default fields; boardId, handler and the rest are set afterwards
     * through the setters.
     */
    public static MyLoveFallWallFragment newInstance() {
        MyLoveFallWallFragment mFragment = new MyLoveFallWallFragment();
        return mFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        galleryService = new GalleryServiceImpl(getActivity());
        galleryResource = MCGalleryResource.getInstance(getActivity());
        galleryModels = new ArrayList<GalleryModel>();
        // Wrapped as synchronized because worker threads and the UI thread both use it; look-ups
        // that span several calls still lock it explicitly.
        galleryAllList = Collections.synchronizedList(new ArrayList<GalleryModel>());
        density = PhoneUtil.getDisplayDensity(getActivity());
        screenWidth = PhoneUtil.getDisplayWidth(getActivity());
        // The three columns share the width minus 20dp of gaps: a 720 px screen at density 2 gives
        // (720 - 40) / 3 = 226 px.
        picRealWidth = (int) ((screenWidth - 20 * density) / 3);
        scHeightWithImage = PhoneUtil.getDisplayHeight(getActivity());

        // Last refresh time stored under this class's name; onCreateView shows it only when it is
        // not 0.
        mLastUpdateDate = SharedPreferencesDB.getInstance(getActivity()).getListLastUpdateDate(getClass().getName());
        top = (int) (5 * density);
        // Synchronized because changeImgVisable walks it on a background thread.
        imgBoxList = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());

        inflater = LayoutInflater.from(getActivity());
        mcAdHelper = new MCAdHelper(getActivity());
        appKey = new GalleryAdServiceImpl(getActivity()).getForumKey();
        asyncTaskList = new ArrayList<AsyncTask>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MCLogUtil.e(TAG, boardId + "onCreateView");

        // Every id is looked up by name through galleryResource, so the layout must contain each
        // of these named views.
        rootView = (RelativeLayout) inflater.inflate(galleryResource.getLayoutId("mc_gallery_widget_waterfall_image"), null);

        mcAdViewBox = (RelativeLayout) rootView.findViewById(galleryResource.getViewId("mc_ad_box"));
        firstBox = (LinearLayout) rootView.findViewById(galleryResource.getViewId("mc_gallery_waterfall_column_first"));
        secondBox = (LinearLayout) rootView.findViewById(galleryResource.getViewId("mc_gallery_waterfall_column_two"));
        thirdBox = (LinearLayout) rootView.findViewById(galleryResource.getViewId("mc_gallery_waterfall_column_three"));
        loadMore = (RelativeLayout) rootView.findViewById(galleryResource.getViewId("mc_gallery_load_more_layout"));
        progressBar = (MCProgressBar) rootView.findViewById(galleryResource.getViewId("mc_gallery_load_more_pb"));
        loadText = (TextView) rootView.findViewById(galleryResource.getViewId("mc_gallery_fall_wall_loadmore_text"));
        pullDownScrollView = (MCPullDownScrollView) rootView.findViewById(galleryResource.getViewId("mc_gallery_pulldown_scroll"));
        pullDownScrollView.getmTitle().setTextColor(getResources().getColor(
                galleryResource.getColorId("mc_gallery_pic_list_load_more_text_color")));
        pullDownScrollView.setProgressBarBackground("loading1");
        scrollView = (MCScrollView) rootView.findViewById(galleryResource.getViewId("mc_gallery_waterfall_layout"));
        // Shows the stored last-update time only when one is set.
        if (mLastUpdateDate != 0) {
            pullDownScrollView.setUpdateDate(timeToString(mLastUpdateDate));
        }
        // Releasing the pull-down header calls back onRefresh.
        pullDownScrollView.setUpdateHandle(this);

        initActions();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MCLogUtil.e(TAG, boardId + "onActivityCreated");

        // Starts the first load. doInBackground reads page and the fields, not these arguments;
        // the task is kept so onDestroyView can cancel it.
        AsyncTask<Integer, Void, List<GalleryModel>> taskTemp = new OnCreateAsyncTask().execute(boardId, page, type);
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
        // Reloads the bitmaps near the current scroll that onStop recycled.
        changeImgVisable();

    }

    @Override
    public void onStop() {
        super.onStop();
        MCLogUtil.e(TAG, boardId + "onStop");

        // Frees every placed box's bitmap; onResume brings back the ones near the visible area.
        onPauseDo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MCLogUtil.e(TAG, boardId + "onDestroyView");

        // Views and registry are emptied first, then pending tasks are cancelled; a cancelled
        // AsyncTask skips onPostExecute, so none of them draws into the removed layout.
        onDestroyViewDo();
        stopAllTask();
        // A cancelled refresh never reaches onPostExecute, so its flag is cleared here for the
        // next view.
        isRefreshing = false;
    }

    @Override
    public void onDestroy() {
        MCLogUtil.e(TAG, boardId + "onDestroy");
        super.onDestroy();

    }

    private void initActions() {
        // A tap starts MoreTask, which makes the box untappable until it ends.
        loadMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 加载更多
                AsyncTask<Integer, Void, List<GalleryModel>> taskTemp = new MoreTask().execute();
                asyncTaskList.add(taskTemp);
            }
        });
        scrollView.setScrollViewListener(this);
        monitorScrollViewStateThread = new MonitorScrollViewState();
        // On finger release a new poller starts only if the last one has finished. A Thread can be
        // started only once, so a fresh one replaces it; returning false leaves the touch to the
        // scroll view.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (monitorScrollViewStateThread.isFlingFinished()) {
                        monitorScrollViewStateThread.interrupt();
                        monitorScrollViewStateThread = new MonitorScrollViewState();
                        monitorScrollViewStateThread.start();
                    }
                }

                return false;
            }
        });

    }

    private void setImageViewByUrl(int position, final int topicId, final String url, float ratio) {
        // A task can finish after the fragment is detached, and MCImgBox needs a Context.
        if (getActivity() == null) {
            return;
        }
        MCImgBox imgBox = new MCImgBox(getActivity(), handler, false, boardId + TAG);
        // The tag is the index in galleryModels, which does not count ad placeholders.
        imgBox.setTag(position);
        // Boxes load ImageCache.formatUrl's 200x200 form of the url, not the url itself.
        String realUrl = ImageCache.formatUrl(url, "200x200");

        imgBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ImageInfoActivity.class);
                // Look up the clicked topic by topicId rather than by the box tag. If several
                // entries match, the last one wins. If none matches, no "position" extra is set.
                // The list is locked so a refresh or load-more on a worker thread cannot change it
                // between the look-up and the copy handed to the detail page.
                synchronized (galleryAllList) {
                    int size = galleryAllList.size();
                    for (int i = 0; i < size; i++) {
                        if (topicId == galleryAllList.get(i).getTopicId()) {
                            intent.putExtra("position", i);
                        }
                    }
                    intent.putExtra("galleryModels", new ArrayList<GalleryModel>(galleryAllList));
                }
                intent.putExtra("isBaseMyActivity", true);
                // currentPosition is passed as given, apart from the looked-up "position".
                intent.putExtra("currentPosition", currentPosition);
                startActivity(intent);
            }
        });

        // Box height keeps the image's ratio: 226 px wide with ratio 1.5 gives 339 px.
        int realHeight = (int) (picRealWidth * ratio);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, realHeight);
        lp.topMargin = top;

        // Ties go to the earlier column: with heights 0, 0, 0 the first column is chosen; with
        // 120, 80, 80 getMin returns 80, which fails the first test and matches the second.
        int choose = getMin(columnFirstHeight, columnTwoHeight, columnThreeHeight);
        if (choose == columnFirstHeight) {
            // The height is raised before it is recorded, so margin_top is the new box's bottom
            // edge: on an empty column at density 2, 339 + 10 gives 349.
            columnFirstHeight += realHeight + top;
            loadVisableImgBox(columnFirstHeight, imgBox, realUrl);
            firstBox.addView(imgBox, lp);

        } else if (choose == columnTwoHeight) {
            columnTwoHeight += realHeight + top;
            loadVisableImgBox(columnTwoHeight, imgBox, realUrl);
            secondBox.addView(imgBox, lp);

        } else {
            columnThreeHeight += realHeight + top;
            loadVisableImgBox(columnThreeHeight, imgBox, realUrl);
            thirdBox.addView(imgBox, lp);

        }
    }

    public void setImageView() {
        // Only items past currentImageSize are placed: after 50 are shown and MoreTask appends 50,
        // the loop covers indexes 50 to 99. Callers reset currentImageSize and the heights for a
        // full redraw.
        for (int i = currentImageSize; i < galleryModels.size(); i++) {

            setImageViewByUrl(currentImageSize, galleryModels.get(i).getTopicId(), galleryModels.get(i).getUrl(), galleryModels.get(i).getRatio());
            currentImageSize++;
        }
    }

    private int getMin(int a, int b, int c) {
        // Returns the smallest of the three values; only the value matters, since the caller
        // matches it against the columns in order.
        return a < (b >= c ? c : b) ? a : (b >= c ? c : b);
    }

    private void clearFallWallImage() {
        // Views and heights are cleared together, so the next box lands at the top of the first
        // column.
        firstBox.removeAllViews();
        columnFirstHeight = 0;

        secondBox.removeAllViews();
        columnTwoHeight = 0;

        thirdBox.removeAllViews();
        columnThreeHeight = 0;
    }

    private void clearAllHeight() {
        // Zeroes the heights without removing views; OnCreateAsyncTask uses it because it draws
        // into a freshly inflated layout.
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
        // Text and clickability change together: more pages means the box is tappable.
        loadText.setText(getResources().getString(galleryResource.getStringId("mc_gallery_home_page_load_more_text")));
        loadMore.setClickable(true);
    }

    public void showLoadDoneBox() {
        loadText.setText(getResources().getString(galleryResource.getStringId("mc_gallery_home_page_load_done_text")));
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
        // Saves the current time as the last update under this class's name, then closes and
        // re-enables the pull-down header; each task's onPostExecute ends with this whatever the
        // result.
        mLastUpdateDate = System.currentTimeMillis();
        SharedPreferencesDB.getInstance(getActivity()).updateListLastUpdateDate(getClass().getName(), mLastUpdateDate);
        if (pullDownScrollView != null) {
            pullDownScrollView.endUpdate(timeToString(mLastUpdateDate));
            pullDownScrollView.setEnable(true);
        }
    }

    protected void resetPullDownView() {
        // Closes the header unless its state is 1, the same state the tasks test before changing
        // the wall.
        if (pullDownScrollView != null && pullDownScrollView.getState() != 1) {
            pullDownScrollView.end();
        }
    }

    public void onHeadLoading() {
        if (pullDownScrollView != null && pullDownScrollView != null) {
            // Shows the header as updating and blocks further pulls until endUpdate re-enables it.
            pullDownScrollView.update();
            pullDownScrollView.setEnable(false);
        }
    }

    protected String timeToString(long time) {
        String timeString = "";
        // A time within 60000 ms of now, or any later time, shows the "just now" string; an older
        // positive time is formatted; 0 or less gives an empty string. For example, 30000 ms ago
        // is just now, while 120000 ms ago is formatted.
        if (Calendar.getInstance().getTimeInMillis() - time <= 60000L) {
            timeString = getResources().getString(galleryResource.getStringId("mc_gallery_just_now"));
        } else if (time > 0) {
            timeString = DateUtil.getFormatTime(time);
        }
        return timeString;
    }

    private class OnCreateAsyncTask extends AsyncTask<Integer, Void, List<GalleryModel>> {

        /**
         * True when the task reused items already in galleryModels instead of fetching.
         */
        private boolean isLocal = false;

        @Override
        protected void onPreExecute() {
            onHeadLoading();
        }

        @Override
        protected List<GalleryModel> doInBackground(Integer... integers) {
            List<GalleryModel> galleryList;
            // Reusing kept items skips the network and both ad requests, and leaves galleryAllList
            // as it was.
            if (galleryModels.size() > 0) {
                isLocal = true;
                galleryList = galleryModels;
            } else {
                // Fetches the first 50 items; the list-ad request goes out only when the page has
                // items, then getDetailAdData builds the detail placeholders and galleryAllList.
                galleryList = galleryService.getUserFavorsList(page, 50);
                getDataDoInBackground(galleryList, new Integer(0));
                getDetailAdData(galleryList, page, true);
            }
            return galleryList;
        }

        @Override
        protected void onPostExecute(List<GalleryModel> result) {
            // A null result means the fetch failed; the box stays tappable for a retry.
            if (result == null) {
                showLoadMoreBox();
                warnMessageById("mc_gallery_warn_no_such_data");
            } else if (result.size() > 0) {
                // An error is signalled by a non-empty error code on the first item.
                if (result.get(0).getErrorCode() != null && !"".equals(result.get(0).getErrorCode())) {
                    warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(getActivity(), result.get(0).getErrorCode()));
                    showLoadMoreBox();
                } else {
                    if (isLocal) {
                        // Draws the list ad from the adList already held, since no ad request was
                        // made.
                        updateDataOnPostExecute(null);
                    }

                    // Starts the layout from scratch on the new views, then places every item.
                    currentImageSize = 0;
                    clearAllHeight();
                    // The result is added only when nothing is kept, so reused items are not
                    // doubled.
                    if (galleryModels.size() <= 0) {
                        galleryModels.addAll(result);
                    }
                    setImageView();
                    // Whether more pages exist is read from the first item.
                    if (result.get(0).isHasNext()) {
                        showLoadMoreBox();
                    } else {
                        showLoadDoneBox();
                    }
                }
            } else {
                // An empty page means there are no favourites.
                showLoadDoneBox();
                warnMessageById("mc_gallery_warn_no_such_data");
            }
            endUpdate();
        }
    }

    private void warnMessageById(String warnMessId) {
        Toast.makeText(getActivity(), galleryResource.getStringId(warnMessId), Toast.LENGTH_SHORT).show();
    }

    private void warnMessageByStr(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    // 刷新
    private class RefreshAsyncTask extends AsyncTask<Integer, Void, List<GalleryModel>> {

        // The page the wall had reached; it is kept unless the refresh replaces the wall.
        private int lastPage = page;

        @Override
        protected void onPreExecute() {
            // doInBackground fetches page 1; lastPage was read when the task was built, before
            // this change.
            page = 1;
            onHeadLoading();
            // The list ad is removed now and drawn again when the ad request made in
            // doInBackground answers.
            mcAdViewBox.removeAllViews();
            // While this is set, changeImgVisable returns at once; it is cleared at the end of
            // onPostExecute, or in onDestroyView when the task is cancelled.
            isRefreshing = true;
        }

        @Override
        protected List<GalleryModel> doInBackground(Integer... integer) {
            MCLogUtil.e("", galleryService + "");
            // This local list hides the field; the field galleryModels is changed only in
            // onPostExecute.
            List<GalleryModel> galleryModels = galleryService.getUserFavorsList(page, 50);
            getDataDoInBackground(galleryModels, new Integer(0));
            getDetailAdData(galleryModels, page, true);
            return galleryModels;
        }

        @Override
        protected void onPostExecute(List<GalleryModel> result) {
            // The page counter is restored first, so an error or an empty page leaves paging where
            // it was.
            page = lastPage;
            if (result == null) {
                showLoadMoreBox();
                warnMessageById("mc_gallery_warn_no_such_data");
            } else if (result.size() > 0) {
                if (result.get(0).getErrorCode() != null && !"".equals(result.get(0).getErrorCode())) {
                    warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(getActivity(), result.get(0).getErrorCode()));
                    showLoadMoreBox();
                } else {
                    // The wall is rebuilt only when the header is not in state 1; otherwise the
                    // result is not drawn.
                    if (pullDownScrollView.getState() != 1) {
                        // Paging starts over after page 1.
                        page = 1;
                        // Bitmaps are recycled and the registry emptied before the views go, so no
                        // map is left pointing at a removed box.
                        onRefreshDo();
                        clearFallWallImage();
                        galleryModels.clear();
                        currentImageSize = 0;
                        for (int i = 0, len = result.size(); i < len; i++) {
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
                showLoadDoneBox();
                warnMessageById("mc_gallery_warn_no_such_data");
            }
            endUpdate();
            isRefreshing = false;
        }
    }

    @Override
    public void onRefresh() {
        // Called by the pull-down header; the task is kept in asyncTaskList for cancelling.
        AsyncTask<Integer, Void, List<GalleryModel>> taskTemp = new RefreshAsyncTask().execute();
        asyncTaskList.add(taskTemp);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void loadMore() {
        // Same as tapping the load-more box.
        AsyncTask<Integer, Void, List<GalleryModel>> taskTemp = new MoreTask().execute();
        asyncTaskList.add(taskTemp);
    }

    private class MoreTask extends AsyncTask<Integer, Void, List<GalleryModel>> {

        @Override
        protected void onPreExecute() {
            showLoadingProgressBar();
            // The box takes no second tap until this load ends.
            loadMore.setClickable(false);
            // Raised here, before doInBackground reads it.
            page++;
        }

        @Override
        protected List<GalleryModel> doInBackground(Integer... integer) {
            List<GalleryModel> galleryModels = galleryService.getUserFavorsList(page, 50);
            // No list-ad request here; isRefresh false appends this page to galleryAllList and
            // adds its ads to adHashMap.
            getDetailAdData(galleryModels, page, false);
            return galleryModels;
        }

        @Override
        protected void onPostExecute(List<GalleryModel> result) {
            super.onPostExecute(result);

            hideLoadingProgressBar();

            // A failed fetch rolls page back, so the next tap retries the same page.
            if (result == null) {
                warnMessageById("mc_gallery_warn_no_such_data");
                page--;
                showLoadMoreBox();
            } else if (result.isEmpty()) {
                showLoadDoneBox();
                warnMessageById("mc_gallery_warn_no_such_data");
            } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                page--;
                warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(getActivity(), result.get(0).getErrorCode()));
                showLoadMoreBox();
            } else {
                // Appends and places only the new items.
                galleryModels.addAll(result);
                setImageView();
                if (result.get(0).isHasNext()) {
                    showLoadMoreBox();
                } else {
                    showLoadDoneBox();
                }
            }

            // The delegate gets galleryAllList after every outcome, failures included.
            if (loadMoreDelegate != null) {
                loadMoreDelegate.dataChange(galleryAllList);
            }

            endUpdate();
        }
    }

    public ImageInfoActivity.LoadMoreDelegate getLoadMoreDelegate() {
        return loadMoreDelegate;
    }

    public void setLoadMoreDelegate(ImageInfoActivity.LoadMoreDelegate loadMoreDelegate) {
        this.loadMoreDelegate = loadMoreDelegate;
    }

    @Override
    public void onScrollChanged(MCScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Both fields follow the newest scroll offset.
        lastY = y;
        pullDownY = y;
        // Pulling down is allowed only at the very top.
        if (pullDownY == 0) {
            pullDownScrollView.setCanPullDown(true);
        } else {
            pullDownScrollView.setCanPullDown(false);
        }

        // After 25 ms, if the view has scrolled further down than y, a header not in state 1 is
        // closed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (y < lastY && pullDownScrollView.getState() != 1) {
                    pullDownScrollView.end();
                }
            }
        }, 25);

    }

    private void loadVisableImgBox(int marginTop, MCImgBox imgBox, String url) {
        // Records the box's bottom edge, the box and its url, and loads the bitmap at once only if
        // the box is near the visible area.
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
        // At scroll 0 with a 1280 px display the window is -500 to 1780: a bottom edge of 349
        // becomes 404 and loads, while one of 2000 becomes 2055 and waits.
        marginTop += initTop;
        return (marginTop > (preYForScrollViewStateCompare - expandHeight)) && (marginTop < (preYForScrollViewStateCompare + scHeightWithImage + expandHeight));
    }

    private void changeImgVisable() {
        if (isRefreshing) {
            MCLogUtil.e(TAG, "changeImgVisable return");
            return;
        }
        // The walk runs off the UI thread: boxes inside the window load, the rest drop their
        // bitmaps.
        new Thread() {

            @Override
            public void run() {
                // The UI thread clears and fills the list; holding its lock keeps the walk whole.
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

    public class MonitorScrollViewState extends Thread {
        private boolean isFlingFinished = true;

        public boolean isFlingFinished() {
            return isFlingFinished;
        }

        @Override
        public void run() {
            // Marked busy before polling, so a release during this run does not start a second
            // poller.
            isFlingFinished = false;

            try {
                while (!isFlingFinished) {
                    int nowY = scrollView.getScrollY();
                    // Two polls 80 ms apart at the same Y mean scrolling has stopped; for readings
                    // 1000, 1400, 1600, 1600 that is the fourth poll.
                    if (nowY == preYForScrollViewStateCompare) {
                        MCLogUtil.e("while", "finish");
                        isFlingFinished = true;
                        if (preYForScrollViewStateCompare > nowY) {
                            currentFlingState = FLING_UP;
                        } else {
                            currentFlingState = FLING_DOWN;

                        }

                        preYForScrollViewStateCompare = nowY;

                        // Loads and recycles bitmaps around the settled Y.
                        changeImgVisable();
                    }
                    preYForScrollViewStateCompare = nowY;
                    // 每隔80ms判断一次，状态变换，需要更新布局
                    Thread.sleep(80);
                }
                // The loop exits only once the flag is true.
                isFlingFinished = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt also counts as finished, so the next release can start a new
                // poller.
                isFlingFinished = true;
            }
        }
    }

    private void onRefreshDo() {
        // Called before a refresh redraws the wall.
        onPauseDo();
        imgBoxList.clear();
    }

    private void onDestroyViewDo() {
        rootView.removeAllViews();
        // Scroll marker and registry are reset, since a rebuilt view starts at the top with no
        // boxes.
        preYForScrollViewStateCompare = 0;
        imgBoxList.clear();

    }

    private void onPauseDo() {
        int len = imgBoxList.size();
        for (int i = 0; i < len; i++) {
            // Each box drops its bitmap and drawing cache, but its map stays, so changeImgVisable
            // can reload it.
            MCImgBox imgBox = (MCImgBox) imgBoxList.get(i).get("image_box");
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
        // Only a page with items triggers the list-ad request; the callback stores the ads and
        // draws them.
        if (currentPageContentList != null && currentPageContentList.size() != 0) {

            List<Integer> positions = new ArrayList<Integer>();
            positions.add(new Integer(MY_LOVE_POSITION));
            MCAdExhibitionHelper.getAdData(getActivity(), positions, mcAdHelper, null, new MCAdGetViewDelegate() {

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
        // Draws from the stored adList, not from its argument.
        MCAdExhibitionHelper.setAdViewBox(mcAdViewBox, MY_LOVE_POSITION, inflater, getAdList(), "list", mcAdHelper, appKey);
    }

    public void getDetailAdData(List<GalleryModel> result, int page, boolean isRefresh) {
        if (isRefresh) {
            // Only a first-page load (isRefresh true) starts a new ad map and, once its page has
            // come, empties galleryAllList. Paging calls append to both.
            adHashMap = new HashMap<Integer, List<AdModel>>();
        }

        if (result != null && !result.isEmpty() && StringUtil.isEmpty(result.get(0).getErrorCode())) {
            // MCPositionUtil builds this page's ad slot positions from the page size.
            List<Integer> positions = MCPositionUtil.createAveragePosition(PIC_DETAIL_GOTO_POSITION, 30, result.size(), 3);
            // This request returns its ads directly and runs on the caller's thread, which is a
            // task's doInBackground.
            List<AdModel> adList = MCAdExhibitionHelper.getAdData(getActivity(), positions, mcAdHelper, null, appKey);

            if (adList != null && adList.size() > 0) {

                adHashMap = getAdHashMap();
                if (adHashMap == null) {
                    adHashMap = new HashMap<Integer, List<AdModel>>();
                }
                // Ads are stored under their page number.
                adHashMap.put(new Integer(page), adList);

                // Placeholders go into a copy, so the caller's list stays as fetched.
                result = getCurrPageDetailAdNum(new ArrayList<GalleryModel>(result), adList, positions, page);
            }

            // galleryAllList grows by one page per call, placeholders included. It is the list
            // handed to ImageInfoActivity and to loadMoreDelegate. A failed refresh keeps it, as
            // the wall keeps its images, and a tap on the UI thread sees it before or after the
            // swap, never between.
            synchronized (galleryAllList) {
                if (isRefresh) {
                    galleryAllList.clear();
                }
                galleryAllList.addAll(result);
            }

        }
    }

    private List<GalleryModel> getCurrPageDetailAdNum(List<GalleryModel> result, List<AdModel> adList, List<Integer> positions, int page) {
        // Collapses runs of equal po values into one entry each: A, A, B gives A, B, while A, B, A
        // gives A, B, A. adList must not be empty, which the caller checks.
        int begin = adList.get(0).getPo();
        List<Integer> resultPositions = new ArrayList<Integer>();
        resultPositions.add(new Integer(begin));

        for (int i = 0, adSize = adList.size(); i < adSize; i++) {

            if (begin != adList.get(i).getPo()) {
                begin = adList.get(i).getPo();
                resultPositions.add(new Integer(begin));
            }

        }

        // A page of 15 to 29 items gets one placeholder at index 15, whatever the ad positions;
        // pages under 15 or over 30 get none.
        if (result.size() >= 15 && result.size() < 30) {
            GalleryModel galleryModel = new GalleryModel();
            galleryModel.setAd(true);
            galleryModel.setPage(page);
            galleryModel.setAdPosition(PIC_DETAIL_GOTO_POSITION);
            result.add(15, galleryModel);
        } else if (result.size() == 30) {
            for (int j = 0, size = resultPositions.size(); j < size; j++) {
                if (resultPositions.get(j) == PIC_DETAIL_GOTO_POSITION) {
                    GalleryModel galleryModel = new GalleryModel();
                    galleryModel.setAd(true);
                    galleryModel.setPage(page);
                    galleryModel.setAdPosition(PIC_DETAIL_GOTO_POSITION);
                    // These inserts change the list passed in; getDetailAdData passes a copy, so
                    // the list the task returns, which becomes galleryModels, has no placeholders.
                    result.add(15, galleryModel);
                } else if (resultPositions.get(j) == 2022) {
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

    private void stopAllTask() {
        // Cancels every kept task, finished ones included; cancel has no effect on a finished
        // task, and a cancelled task skips onPostExecute.
        for (int i = 0; i < asyncTaskList.size(); i++) {

            asyncTaskList.get(i).cancel(true);
        }
    }
}
