/*
 * Shows a swipeable pager of gallery images, each with an info bar (favorites, shares, downloads,
 * reply count, description), a slide-up comment list with paging and ad slots, and actions to
 * favorite, save, set as wallpaper, share and reply. initData reads the intent extras and the
 * source fall-wall fragment, initViews builds the pager and comment list, and initWidgetActions
 * wires the buttons. onCreate then loads info for the starting page. Each page's ImageInfoModel is
 * kept on its MCImageInfoFragment and reached through currentItem, which the page-change listener
 * keeps in step with boardId and topicId. A timer reloads the top ad every seven seconds while the
 * tool bar is visible.
 */
package com.brasanix.gallery.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.model.ImageInfoModel;
import com.brasanix.gallery.android.model.ReplyModel;
import com.brasanix.gallery.android.service.FavoriteService;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.impl.FavoriteServiceImpl;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.ui.activity.adapter.CommentAdapter;
import com.brasanix.gallery.android.ui.activity.adapter.FallWallFragmentAdapter;
import com.brasanix.gallery.android.ui.activity.adapter.ImageInfoFragmentAdapter;
import com.brasanix.gallery.android.ui.activity.helper.MCGalleryLaunchShareHelper;
import com.brasanix.gallery.android.ui.activity.service.LoginInterceptor;
import com.brasanix.gallery.android.ui.delegate.ImageInfoDelegate;
import com.brasanix.gallery.android.ui.delegate.ReplyCommentDelegate;
import com.brasanix.gallery.android.ui.widget.MCButton;
import com.brasanix.gallery.android.ui.widget.MCEditText;
import com.brasanix.gallery.android.ui.widget.MCFallWallFragment;
import com.brasanix.gallery.android.ui.widget.MCImageInfoFragment;
import com.brasanix.gallery.android.ui.widget.MCTextView;
import com.brasanix.gallery.android.ui.widget.MCViewPager;
import com.brasanix.gallery.android.util.ImageCache;
import com.brasanix.gallery.android.util.ImageLoaderUtil;
import com.brasanix.gallery.android.util.MCGalleryErrorUtil;
import com.brasanix.gallery.android.util.MCLibIOUtil;
import com.brasanix.gallery.android.util.MCLogUtil;
import com.brasanix.gallery.android.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the delegate for image taps and reply clicks from the pager fragments and the comment
 * adapter. It also supplies the base list activity's pull-down refresh and footer load-more.
 */
public class ImageInfoActivity extends BasePullDownWithFooterListActivity implements MCConstant, ImageInfoDelegate,
        ReplyCommentDelegate, MCAdInitDataDelegate, MCImageInfoFragment.MCImageInfoFragmentListener {

    /**
     * Request code for opening ReplyCommentActivity; onActivityResult only reacts to results
     * carrying this code.
     */
    public static final int IMAGE_INFO_ACTIVITY = 1;

    private final String TAG = "ImageInfoActivity";

    /**
     * Callback the fall-wall fragment uses to hand over its whole list after loading more items,
     * so the pager can grow while the user swipes.
     */
    public interface LoadMoreDelegate{
        public void dataChange(List<GalleryModel> galleryList);
    }

    private LayoutInflater inflater;

    private MCViewPager imagePreviewViewpager;
    private RelativeLayout commentsBox;
    private ImageView commentsTopImg;
    private ImageView imageImg;
    private MCTextView commentsNumberText;
    private MCTextView enjoyNumberText;

    private MCTextView shareNumberText;
    private MCTextView downloadNumberText;
    private MCTextView describeText;
    private MCEditText inputCommentText;
    private MCButton addCommentBtn;

    private ImageButton backBtn;
    private ImageButton commentsBtn;
    private ImageButton inputCommentsBtn;
    private ImageButton enjoyBtn;
    private ImageButton downloadMenuBtn;
    private MCButton downloadBtn;
    private MCButton setWallpaperBtn;
    private ImageButton shareBtn;
    private RelativeLayout mcAdViewBox;
    private RelativeLayout topBox;
    private LinearLayout bottomBox;

    private RelativeLayout downLoadMenuBox;

    private List<ReplyModel> replyModels;

    private Animation animation;

    private CommentAdapter commentAdapter;
    private ImageInfoFragmentAdapter imageAdapter;
    private AsyncTask getImgInfoTask;

    private FavoriteService favoriteService;
    private GalleryService galleryService;
    private MCAdHelper mcAdHelper;

    /**
     * Created on the main thread with the activity, so runnables posted to it run on the UI
     * thread; it is also handed to the pager and comment adapters.
     */
    private Handler handler = new Handler();

    private int boardId;
    private int topicId;
    /**
     * Sent with every comment posted from the panel and stays -1 here; replies to a particular
     * comment go through ReplyCommentActivity instead.
     */
    private long toReplyId = -1L;

    /**
     * Index into galleryModels and the pager; boardId, topicId and
     * getCurrentFragmentImageInfoModel all read the page at this index.
     */
    private int currentItem;
    /**
     * 1-based page of comments last requested; refresh resets it to 1 and load-more raises it
     * before fetching.
     */
    private int currentPage = 1;
    private int pageSize = COMMENTS_PAGE_SIZE;
    /**
     * Makes sure the list footer is added only once, on the first comment refresh.
     */
    private boolean isHasFooter = false;

    /**
     * Passed as one-character strings to createPublishTopicJson when a comment is built.
     */
    protected final char splitChar = 'ß';
    protected final char tagImg = 'á';
    private boolean isQuoteTopic = false;
    /**
     * Longest comment accepted, in characters, checked before the text is trimmed.
     */
    protected final int contentMaxLen = 7000;

    /**
     * Only used to delay the comment refresh when the panel opens.
     */
    private Handler myHandler = new Handler();
    /**
     * INPUT_COMMENT opens the panel and the soft keyboard; LOOK_COMMENT opens the panel alone.
     */
    private final int INPUT_COMMENT = 0;
    private final int LOOK_COMMENT = 1;

    /**
     * Whether the user wants the tool bars shown; it outlives page changes so each new page
     * follows the last choice made by tapping the image.
     */
    private boolean isShowBtn;

    private List<AdModel> adList;
    private Timer timer;
    private TimerTask timerTask;

    private ArrayList<GalleryModel> galleryModels;
    private MCFallWallFragment fallWallFragment;

    /**
     * When either flag is set, judgeIsLoadNext never asks the fall-wall fragment for more items.
     */
    private boolean isBaseMyActivity = false;
    private boolean isPostsNoticeActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class's setup must have run initData and initViews by the time super.onCreate
        // returns, since boardId, galleryModels and describeText are used right after it. The
        // starting page's info is fetched here, not by the page-change listener.
        super.onCreate(savedInstanceState);
        loadImageInfoData();
        judgeIsLoadNext();
        describeText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        // Tool bars start visible.
        isShowBtn = true;

        inflater = LayoutInflater.from(this);
        mcAdHelper = new MCAdHelper(this);
        galleryService = new GalleryServiceImpl(this);
        favoriteService = new FavoriteServiceImpl(this);
        replyModels = new ArrayList<ReplyModel>();
        currentItem = getIntent().getIntExtra("position", 0);

        // A currentPosition of -1 takes the fragment held by RecommendActivity; any other value
        // looks it up in FallWallFragmentAdapter's map. The lookup has to find a fragment, because
        // it is used on the next line.
        int currentPosition = getIntent().getIntExtra("currentPosition", 0);
        if (currentPosition == -1) {
            fallWallFragment = RecommendActivity.fragment;
        } else {
            fallWallFragment = FallWallFragmentAdapter.fragmentMap.get(currentPosition);
        }
        // The callback refills galleryModels in place instead of replacing it, so the list object
        // given to imageAdapter and indexed by currentItem stays the same. It only runs later,
        // after galleryModels has been assigned below.
        fallWallFragment.setLoadMoreDelegate(new LoadMoreDelegate() {
            @Override
            public void dataChange(List<GalleryModel> galleryList) {
                galleryModels.clear();
                galleryModels.addAll(galleryList);
                imageAdapter.setGalleryModels(galleryModels);
                imageAdapter.notifyDataSetChanged();
            }
        });

        // Must hold an entry at currentItem, as the ids are read from it right away.
        galleryModels = (ArrayList<GalleryModel>) getIntent().getSerializableExtra("galleryModels");

        isBaseMyActivity = getIntent().getBooleanExtra("isBaseMyActivity", false);
        isPostsNoticeActivity = getIntent().getBooleanExtra("isPostsNoticeActivity", false);

        getRatioAndBoardIdAndTopicId();

        // The task runs on the timer's own thread and reloads the ad only while the top bar is
        // visible, so hidden bars cost no ad requests.
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if(topBox != null && topBox.getVisibility() == View.VISIBLE) {
                    loadAd();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer ends the periodic ad loads, and cancelling the info task keeps its
        // result from reaching the finished activity.
        super.onDestroy();
        timer.cancel();
        cancelAsyncTask();
    }

    /**
     * Copies the ids of the page at currentItem. Anything that changes currentItem must call this
     * before sending requests, as onPageSelected and replyOnClick do.
     */
    private void getRatioAndBoardIdAndTopicId() {
        boardId = galleryModels.get(currentItem).getBoardId();
        topicId = galleryModels.get(currentItem).getTopicId();
    }

    @Override
    protected void initViews() {
        // Layout and view ids are looked up by name through galleryResource rather than generated
        // R constants.
        setContentView(galleryResource.getLayoutId("mc_gallery_image_info_activity"));

        initListView();

        imagePreviewViewpager = (MCViewPager) this.findViewById(galleryResource
                .getViewId("mc_gallery_image_preview_viewpager"));
        // The adapter gets the same galleryModels list that the load-more callback refills, plus
        // the fall-wall fragment.
        imageAdapter = new ImageInfoFragmentAdapter(getSupportFragmentManager(), galleryModels, handler, this, mcAdHelper, fallWallFragment);
        imagePreviewViewpager.setAdapter(imageAdapter);
        // Jumps to the image the user tapped.
        imagePreviewViewpager.setCurrentItem(currentItem);
        mcAdViewBox = (RelativeLayout) this.findViewById(galleryResource.getViewId("mc_ad_box"));

        backBtn = (ImageButton) this.findViewById(galleryResource.getViewId("mc_gallery_back_btn"));
        commentsBtn = (ImageButton) this.findViewById(galleryResource
                .getViewId("mc_gallery_look_comments_btn"));
        inputCommentsBtn = (ImageButton) this.findViewById(galleryResource
                .getViewId("mc_gallery_input_comments_btn"));
        commentsBox = (RelativeLayout) this.findViewById(galleryResource
                .getViewId("mc_gallery_comments_layout"));
        commentsTopImg = (ImageView) this.findViewById(galleryResource
                .getViewId("mc_gallery_comments_top_img"));
        commentsNumberText = (MCTextView) this.findViewById(galleryResource
                .getViewId("mc_gallery_comments_number_text"));
        enjoyNumberText = (MCTextView) this.findViewById(galleryResource
                .getViewId("mc_gallery_enjoy_number_text"));
        shareNumberText = (MCTextView) this.findViewById(galleryResource
                .getViewId("mc_gallery_share_number_text"));
        downloadNumberText = (MCTextView) this.findViewById(galleryResource
                .getViewId("mc_gallery_download_number_text"));
        describeText = (MCTextView) this.findViewById(galleryResource
                .getViewId("mc_gallery_descripe_text"));
        addCommentBtn = (MCButton) this.findViewById(galleryResource
                .getViewId("mc_gallery_send_comments_btn"));
        inputCommentText = (MCEditText) this.findViewById(galleryResource
                .getViewId("mc_gallery_comments_content_edit"));
        downloadMenuBtn = (ImageButton) this.findViewById(galleryResource
                .getViewId("mc_gallery_download_menu_btn"));
        enjoyBtn = (ImageButton) this.findViewById(galleryResource
                .getViewId("mc_gallery_enjoy_btn"));

        // At first the adapter is built on replyModels; the comment tasks later replace it through
        // setList.
        commentAdapter = new CommentAdapter(this, replyModels, galleryResource, handler, this, mcAdHelper, pageSize, inflater);
        mRefreshListView.setAdapter(commentAdapter);

        downLoadMenuBox = (RelativeLayout) this.findViewById(galleryResource
                .getViewId("mc_gallery_download_menu_layout"));
        downloadBtn = (MCButton) this.findViewById(galleryResource
                .getViewId("mc_gallery_download_btn"));
        setWallpaperBtn = (MCButton) this.findViewById(galleryResource
                .getViewId("mc_gallery_set_wallpaper_btn"));
        shareBtn = (ImageButton) this.findViewById(galleryResource
                .getViewId("mc_gallery_share_btn"));

        topBox = (RelativeLayout) findViewById(galleryResource
                .getViewId("mc_gallery_image_info_top_layout"));
        bottomBox = (LinearLayout) findViewById(galleryResource
                .getViewId("mc_gallery_image_info_bottom_layout"));

        // First run at once, then every 7000 ms. A java.util.Timer task can be scheduled only
        // once, so this must run a single time per timerTask.
        timer.schedule(timerTask, 0, 7000);
    }

    @Override
    protected void initWidgetActions() {
        imagePreviewViewpager.setOnPageChangeListener(new imagePreviewPageChangeListener());
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lookComments(LOOK_COMMENT);
            }
        });

        inputCommentsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lookComments(INPUT_COMMENT);
            }
        });

        // Closes the comment panel: the keyboard is hidden first, then the slide-down animation
        // plays while the panel is set GONE. The back key reuses this through performClick.
        commentsTopImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                animation = AnimationUtils.loadAnimation(ImageInfoActivity.this, galleryResource
                        .getAnimId("mc_gallery_comments_up_to_down"));
                commentsBox.startAnimation(animation);
                commentsBox.setVisibility(View.GONE);
            }
        });

        addCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The comment is only built when the login interceptor returns true.
                if (LoginInterceptor.doInterceptor(ImageInfoActivity.this, null, null)) {
                    String content = inputCommentText.getText().toString();

                    // Length is measured before trimming, so surrounding whitespace counts toward
                    // the limit: 7001 characters are rejected even if trimming would shorten them.
                    if (StringUtil.isEmpty(content)) {
                        warnMessageById("mc_gallery_publish_min_length_error");
                    } else if (content.length() > contentMaxLen) {
                        warnMessageById("mc_gallery_publish_max_length_error");
                    } else {
                        String contentStr = galleryService.createPublishTopicJson(content.trim(), "" + splitChar, "" + tagImg);
                        // Every value goes in as a string in a fixed order: board, topic, content,
                        // empty title, toReplyId, quote flag. AddCommentAsyncTask parses them back
                        // by index. boardId and topicId are those of the page on screen.
                        new AddCommentAsyncTask()
                                .execute(new String[]{"" + boardId, "" + topicId, contentStr, "", "" + toReplyId, Boolean.toString(isQuoteTopic)});
                    }
                }

            }
        });

        enjoyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginInterceptor.doInterceptor(ImageInfoActivity.this, null, null)) {
                    // Nothing happens until the page's info has loaded; then the stored isFavors
                    // flag picks removing or adding the favorite.
                    if(getCurrentFragmentImageInfoModel() != null) {
                        if (getCurrentFragmentImageInfoModel().isFavors()) {
                            new DelEnjoyAsyncTask().execute();
                        } else {
                            new AddEnjoyAsyncTask().execute();
                        }
                    }
                }
            }
        });

        // An empty listener makes the panel clickable, so taps on it are consumed and do not reach
        // the image behind.
        commentsBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        downloadMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downLoadMenuBox.getVisibility() == View.VISIBLE)
                    hideDownloadMenuBox();
                else
                    showDownloadMenuBox();
            }
        });
        // Tapping the menu's backdrop closes it.
        downLoadMenuBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDownloadMenuBox();
            }
        });
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes first. The save work is then posted to the main-thread handler,
                // so the file copy runs on the UI thread.
                hideDownloadMenuBox();
                new Thread() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(getCurrentFragmentImageInfoModel() != null) {
                                    // The saved file is the one cached for the 640x480 form of the
                                    // URL, found by hashing that URL under LOCAL_POSITION_DIR. It
                                    // must already be cached, since nothing is downloaded here.
                                    // The gallery copy is named after the URL's path name plus
                                    // ".jpg".
                                    String imageUrl = ImageCache.formatUrl(getCurrentFragmentImageInfoModel().getUrl(), "640x480");
                                    String fileName = ImageLoaderUtil.getPathName(getCurrentFragmentImageInfoModel().getUrl());
                                    String imagePath = MCLibIOUtil.getBaseLocalLocation(ImageInfoActivity.this) + ImageLoaderUtil.LOCAL_POSITION_DIR + MCLibIOUtil.FS + ImageCache.getHash(imageUrl);
                                    boolean isSaveSucc = MCLibIOUtil.addToSysGallery(ImageInfoActivity.this, imagePath, fileName + ".jpg");
                                    if (isSaveSucc) {
                                        Toast.makeText(ImageInfoActivity.this, galleryResource.getStringId("mc_gallery_add_to_sys_gallery_succ"), Toast.LENGTH_SHORT).show();
                                        // Only a successful save raises the download counter.
                                        new AddDownloadNumTask().execute();
                                    } else {
                                        Toast.makeText(ImageInfoActivity.this, galleryResource.getStringId("mc_gallery_add_to_sys_gallery_fail"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    };
                }.start();

            }
        });

        setWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDownloadMenuBox();
                if(getCurrentFragmentImageInfoModel() != null) {
                    // Uses the same cached 640x480 file as the save action. The stream is closed
                    // by try-with-resources. A missing file ends in the error warning, and a
                    // successful wallpaper counts as a download.
                    String imageUrl = ImageCache.formatUrl(getCurrentFragmentImageInfoModel().getUrl(), "640x480");
                    String imagePath = MCLibIOUtil.getBaseLocalLocation(ImageInfoActivity.this) + ImageLoaderUtil.LOCAL_POSITION_DIR + MCLibIOUtil.FS + ImageCache.getHash(imageUrl);
                    File file = new File(imagePath);
                    try (InputStream is = new FileInputStream(file)) {
                        setWallpaper(is);
                        new AddDownloadNumTask().execute();
                        warnMessageById("mc_gallery_image_info_set_wallpaper_success");
                    } catch (FileNotFoundException e) {
                        warnMessageById("mc_gallery_image_info_set_wallpaper_error");
                        MCLogUtil.i(TAG, e.toString());
                    } catch (IOException e) {
                        warnMessageById("mc_gallery_image_info_set_wallpaper_error");
                        MCLogUtil.i(TAG, e.toString());
                    }
                }
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getCurrentFragmentImageInfoModel() != null) {
                    // The share carries two addresses: the original-size URL as the link and the
                    // locally cached 640x480 file as the picture. The cached path is built from
                    // the fragment's GalleryModel URL.
                    String url = ImageCache.formatUrl(getCurrentFragmentImageInfoModel().getUrl(), "original");
                    String imageUrl = ImageCache.formatUrl(((MCImageInfoFragment)imageAdapter.getItem(currentItem)).getGalleryModel().getUrl(), "640x480");
                    String imagePath = MCLibIOUtil.getBaseLocalLocation(ImageInfoActivity.this) + ImageLoaderUtil.LOCAL_POSITION_DIR + MCLibIOUtil.FS + ImageCache.getHash(imageUrl);
                    String shareDownloadUrl = getResources().getString(galleryResource.getStringId("mc_share_download_url"));
                    String title = getCurrentFragmentImageInfoModel().getTitle();
                    MCGalleryLaunchShareHelper.shareContentWithBitmapAndUrl(title, imagePath, url, shareDownloadUrl, "", ImageInfoActivity.this);
                    // The share counter is raised as soon as the share helper is called.
                    new AddShareNumTask().execute();
                }
            }
        });
    }

    /**
     * Refreshes the info bar from one model; null is ignored. The favorite button's drawable
     * follows isFavors.
     */
    private void setAllTextData(ImageInfoModel imageInfoModel) {
        if(imageInfoModel != null) {
            if (imageInfoModel.isFavors()) {
                enjoyBtn.setBackgroundResource(galleryResource.getDrawableId("mc_gallery_pic_info_button5"));
            } else {
                enjoyBtn.setBackgroundResource(galleryResource.getDrawableId("mc_gallery_pic_info_button4"));
            }
            commentsNumberText.setText(imageInfoModel.getReplies() + "");
            // The description text is only replaced when non-empty, and only becomes visible when
            // the bars are shown. onPageSelected blanks it beforehand so the previous page's text
            // does not carry over.
            if(imageInfoModel.getDescription() != null && !imageInfoModel.getDescription().equals("")) {
                if(isShowBtn) {
                    describeText.setVisibility(View.VISIBLE);
                }
                describeText.setText(imageInfoModel.getDescription());
            }
            shareNumberText.setText(imageInfoModel.getShareNum() + "");
            downloadNumberText.setText(imageInfoModel.getDownloadNum() + "");
            enjoyNumberText.setText(imageInfoModel.getFavorNum() + "");
        }
    }

    private void showDownloadMenuBox() {
        downLoadMenuBox.setVisibility(View.VISIBLE);
    }

    private void hideDownloadMenuBox() {
        downLoadMenuBox.setVisibility(View.GONE);
    }

    /**
     * Opens the comment panel with a slide-up animation. For INPUT_COMMENT the keyboard is shown
     * after INPUT_SOFT_SHOW_DELAY. Either way the comments reload from page 1 after 500 ms, so
     * each opening shows fresh replies.
     */
    private void lookComments(int type) {
        commentsBox.setVisibility(View.VISIBLE);
        animation = AnimationUtils.loadAnimation(this, galleryResource
                .getAnimId("mc_gallery_comments_down_to_up"));
        commentsBox.startAnimation(animation);
        if (type == INPUT_COMMENT) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showSoftKeyboard(inputCommentText);
                }
            }, INPUT_SOFT_SHOW_DELAY);
        }
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 500);
    }

    /**
     * Used by the pull-down gesture, by lookComments and after a reply is posted.
     */
    @Override
    public void onRefresh() {
        new RefreshCommentAsyncTask().execute();
    }

    /**
     * Called when the list footer asks for the next page.
     */
    @Override
    public void onLoadMore() {
        new GetMoreCommentAsyncTask().execute();
    }

    /**
     * The top bar's visibility decides the toggle, and isShowBtn records the result for pages
     * selected later.
     */
    private void hideBar() {
        if (topBox.getVisibility() == View.VISIBLE) {
            isShowBtn = false;
            hideToolBtns();
        } else {
            isShowBtn = true;
            showToolBtns();
        }
    }

    private void hideToolBtns() {
        topBox.setVisibility(View.GONE);
        bottomBox.setVisibility(View.GONE);
        commentsNumberText.setVisibility(View.GONE);
        describeText.setVisibility(View.GONE);
    }

    /**
     * When the info has not loaded yet, the description's visibility is left as it was.
     */
    private void showToolBtns() {
        topBox.setVisibility(View.VISIBLE);
        bottomBox.setVisibility(View.VISIBLE);
        commentsNumberText.setVisibility(View.VISIBLE);
        ImageInfoModel imageInfoModel = getCurrentFragmentImageInfoModel();
        if(imageInfoModel != null) {
            if(imageInfoModel.getDescription() != null && !imageInfoModel.getDescription().equals("")) {
                describeText.setVisibility(View.VISIBLE);
            } else {
                describeText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the comment panel, then the download menu, returning false each time
        // so the activity stays. Only with both closed is the info request cancelled and the
        // activity finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (commentsBox.getVisibility() == View.VISIBLE) {
                commentsTopImg.performClick();
                return false;
            }
            if (downLoadMenuBox.getVisibility() == View.VISIBLE) {
                hideDownloadMenuBox();
                return false;
            }
            // cancel thread
            if (getImgInfoTask != null && !getImgInfoTask.isCancelled()) {
                getImgInfoTask.cancel(true);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void imgClick(String url) {
        hideBar();
    }

    @Override
    public void replyOnClick(int toReplyId) {
        if (LoginInterceptor.doInterceptor(ImageInfoActivity.this, null, null)) {
            Intent intent = new Intent(this, ReplyCommentActivity.class);
            getRatioAndBoardIdAndTopicId();
            intent.putExtra("boardId", boardId);
            intent.putExtra("topicId", topicId);
            intent.putExtra("toReplyId", toReplyId);
            startActivityForResult(intent, IMAGE_INFO_ACTIVITY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Counts the new reply locally, then reloads the comments.
        if (requestCode == IMAGE_INFO_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // The count is only raised once the page's info has loaded.
            if (getCurrentFragmentImageInfoModel() != null) {
                getCurrentFragmentImageInfoModel().setReplies(getCurrentFragmentImageInfoModel().getReplies() + 1);
                commentsNumberText.setText(getCurrentFragmentImageInfoModel().getReplies() + "");
            }
            onRefresh();
        }
    }

    private void loadImageInfoData() {
        // Board and topic ids become the task's Integer params; the task is kept so it can be
        // cancelled on page change or exit.
        getImgInfoTask = new ImageInfoAsyncTask().execute(boardId, topicId);
    }

    /**
     * Reads the model stored on the fragment at currentItem. Callers treat null as "info not
     * loaded yet".
     */
    private ImageInfoModel getCurrentFragmentImageInfoModel() {
        return ((MCImageInfoFragment) imageAdapter.getItem(currentItem)).getImageInfoModel();
    }

    /**
     * Stores the model on the fragment at currentItem, so later visits to that page reuse it.
     */
    private void setCurrentFragmentImageInfoModel(ImageInfoModel imageInfoModel) {
        ((MCImageInfoFragment) imageAdapter.getItem(currentItem)).setImageInfoModel(imageInfoModel);
    }

    /**
     * Empties the comment list in place and tells the adapter, so a new page never shows the
     * previous page's replies.
     */
    private void clearCommentAdapter() {
        replyModels.clear();
        commentAdapter.notifyDataSetChanged();
        commentAdapter.notifyDataSetInvalidated();
    }

    /**
     * When the user reaches the last loaded image from a fall wall, the fragment is asked for
     * more. Example: with 20 items, selecting index 19 calls loadMore, and the new list comes back
     * through LoadMoreDelegate.
     */
    private void judgeIsLoadNext() {
        if(!isBaseMyActivity && !isPostsNoticeActivity) {
            if (currentItem == galleryModels.size() - 1) {
                fallWallFragment.loadMore();
            } else {
                MCLogUtil.i(TAG, "not loadMore");
            }
        }
    }

    public List<AdModel> getAdList() {
        return adList;
    }


    public void setAdList(List<AdModel> adList) {
        this.adList = adList;
    }

    @Override
    public void initDataOnPreExecute() {
        commentAdapter.setAdHashMap(new HashMap<Integer, List<AdModel>>());
    }

    @Override
    public void getDataDoInBackground(final List<?> result, final int page) {
        List<ReplyModel> galleryList = (List<ReplyModel>) result;

        if (galleryList != null && !galleryList.isEmpty() && StringUtil.isEmpty(galleryList.get(0).getErrorCode())) {

            List<Integer> positions;
            if (page == 1) {
                positions = MCPositionUtil.createRefreshPosition(PIC_COMMENT_POSITION, pageSize, galleryList.size(), AD_NUM);
            } else {
                positions = MCPositionUtil.createMorePosition(PIC_COMMENT_POSITION, pageSize, galleryList.size(), AD_NUM);
            }

            MCAdExhibitionHelper.getAdData(ImageInfoActivity.this, positions, mcAdHelper, null, new MCAdGetViewDelegate() {
                @Override
                public void updateMCAdView(List<AdModel> result) {
                    // Ads arrive through the callback and are stored under their page number,
                    // creating the map if the adapter has none, before the list redraws.
                    HashMap<Integer, List<AdModel>> adHashMap = commentAdapter.getAdHashMap();
                    if (adHashMap == null) {
                        adHashMap = new HashMap<Integer, List<AdModel>>();
                    }
                    adHashMap.put(new Integer(page), result);
                    commentAdapter.setAdHashMap(adHashMap);
                    commentAdapter.notifyDataSetInvalidated();
                    commentAdapter.notifyDataSetChanged();
                }
            }, appKey);
        }
    }

    @Override
    public void updateDataOnPostExecute(List<?> result) {
        int size = result.size();
        for(int i=0; i<size; i++) {
            ((ReplyModel)result.get(i)).setPage(currentPage);
        }
    }

    private class imagePreviewPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Switches all per-page state to the new page: pending info request, comment list, ids
            // and description.
            currentItem = position;
            // A request still running for the page just left is cancelled, so its info is neither
            // shown nor stored on this page.
            cancelAsyncTask();
            clearCommentAdapter();
            getRatioAndBoardIdAndTopicId();
            describeText.setText("");
            GalleryModel galleryModel = galleryModels.get(position);
            // Ad entries have no info, so their bars stay hidden. Real images follow isShowBtn and
            // use their stored info if present, otherwise request it.
            if (!galleryModel.isAd()) {
                if(isShowBtn) {
                    showToolBtns();
                } else {
                    hideToolBtns();
                }
                if (getCurrentFragmentImageInfoModel() != null) {
                    setAllTextData(getCurrentFragmentImageInfoModel());
                } else {
                    loadImageInfoData();
                }
            } else {
                hideToolBtns();
            }

            // Each page change checks whether the end of the list was reached.
            judgeIsLoadNext();
        }

    }

    /**
     * Fetches the info for one page; params are board id then topic id.
     */
    private class ImageInfoAsyncTask extends AsyncTask<Integer, Void, ImageInfoModel> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ImageInfoModel doInBackground(Integer... params) {
            // If the page already holds its info, that model is returned without a network call.
            return getCurrentFragmentImageInfoModel() != null ? getCurrentFragmentImageInfoModel() : galleryService.getSingleImageInfo(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(ImageInfoModel result) {
            if (result != null) {
                setAllTextData(result);
                // Stores the result on the current page, the one it was asked for (a page change
                // cancels the task), so later visits to that page skip the request.
                setCurrentFragmentImageInfoModel(result);
                // In the post-notice case, the first fragment's image is loaded from the URL in
                // the fetched info.
                if(isPostsNoticeActivity) {
                    MCImageInfoFragment f = (MCImageInfoFragment) imageAdapter.getItem(0);
                    f.loadImgByUrl(result.getUrl());
                }
            } else {
                warnMessageById("mc_gallery_image_info_load_image_info_error");
            }
        }
    }

    private class DelEnjoyAsyncTask extends AsyncTask<Void, Void, Boolean> {
        // The tapped page's info and ids, kept so that a swipe before the answer changes neither
        // the request nor another page.
        private final ImageInfoModel imageInfoModel = getCurrentFragmentImageInfoModel();
        private final int board = boardId, topic = topicId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the captured model is unmarked and its count drops by one, for example 12
            // to 11. The bar only redraws if that model still belongs to the page on screen.
            if (result) {
                warnMessageById("mc_gallery_image_info_cancel_enjoy_success");
                imageInfoModel.setFavors(false);
                imageInfoModel.setFavorNum(imageInfoModel.getFavorNum() - 1);
                if (imageInfoModel == getCurrentFragmentImageInfoModel()) {
                    setAllTextData(imageInfoModel);
                }
            } else {
                warnMessageById("mc_gallery_image_info_cancel_enjoy_error");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The favorite service takes the topic id before the board id.
            return favoriteService.delFavoriteTopic(topic, board);
        }

    }

    private class AddEnjoyAsyncTask extends AsyncTask<Void, Void, Boolean> {
        // The tapped page's info and ids, kept so that a swipe before the answer changes neither
        // the request nor another page.
        private final ImageInfoModel imageInfoModel = getCurrentFragmentImageInfoModel();
        private final int board = boardId, topic = topicId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the captured model is marked and its count rises by one, for example 12
            // to 13. The bar only redraws if the user is still on that page.
            if (result) {
                warnMessageById("mc_gallery_image_info_enjoy_success");
                imageInfoModel.setFavors(true);
                imageInfoModel.setFavorNum(imageInfoModel.getFavorNum() + 1);
                if (imageInfoModel == getCurrentFragmentImageInfoModel()) {
                    setAllTextData(imageInfoModel);
                }
            } else {
                warnMessageById("mc_gallery_image_info_enjoy_error");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return favoriteService.addFavoriteTopic(topic, board);
        }

    }

    private class RefreshCommentAsyncTask extends AsyncTask<Integer, Void, List<ReplyModel>> {

        @Override
        protected void onPreExecute() {
            currentPage = 1;
            onHeadLoading();
            initDataOnPreExecute();
        }

        @Override
        protected List<ReplyModel> doInBackground(Integer... params) {
            // Comments are fetched newest first for the current ids, and ads are requested in the
            // same background step.
            final List<ReplyModel> replyList = galleryService.getPostsByDesc(boardId, topicId, currentPage, pageSize);
            getDataDoInBackground(replyList, currentPage);

            return replyList;
        }

        @Override
        protected void onPostExecute(List<ReplyModel> result) {
            super.onPostExecute(result);

            // On the first refresh the footer is added and the adapter is set again after it.
            if(!isHasFooter) {
                isHasFooter = true;
                addFooterView();
                mRefreshListView.setAdapter(commentAdapter);
            }
            setFooterVisible();

            // Empty result: footer marked done with a warning. Error code on the first element:
            // message shown and footer left at "more" for a retry. Otherwise the list is replaced,
            // and the footer offers more while the server total exceeds what is shown; for
            // example, total 25 with 10 received leaves "more". Null gives only the warning.
            if (result != null) {
                if (result.isEmpty()) {
                    onFooterLoaded();
                    warnMessageById("mc_gallery_warn_no_such_data");
                } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(ImageInfoActivity.this, result.get(0).getErrorCode()));
                    onFooterMore();
                } else {
                    updateDataOnPostExecute(result);
                    commentAdapter.setList(result);
                    commentAdapter.notifyDataSetInvalidated();
                    commentAdapter.notifyDataSetChanged();

                    if (result.get(0).getTotalNum() > result.size()) {
                        onFooterMore();
                    } else {
                        onFooterLoaded();
                    }
                    replyModels = result;
                }
            } else {
                warnMessageById("mc_gallery_warn_no_such_data");
            }

            endUpdate();
        }

    }

    private class GetMoreCommentAsyncTask extends AsyncTask<Integer, Void, List<ReplyModel>> {

        @Override
        protected void onPreExecute() {
            onFooterLoading();
            currentPage++;
        }

        @Override
        protected List<ReplyModel> doInBackground(Integer... params) {
            final List<ReplyModel> replyList = galleryService.getPostsByDesc(boardId, topicId, currentPage, pageSize);
            getDataDoInBackground(replyList, currentPage);

            return replyList;
        }

        @Override
        protected void onPostExecute(List<ReplyModel> result) {
            // An error or null result lowers currentPage again, so the next load-more asks for the
            // same page. An empty page keeps the raised number and marks the footer done.
            if (result != null) {
                if (result.isEmpty()) {
                    onFooterLoaded();

                    warnMessageById("mc_gallery_warn_no_such_data");
                } else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    currentPage--;
                    onFooterMore();

                    warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(ImageInfoActivity.this, result.get(0).getErrorCode()));
                } else {
                    // New replies are appended to the current ones, and the total is compared with
                    // the combined size. Example: 10 shown plus 10 received against total 25
                    // leaves "more"; the next 5 make 25 and the footer is marked done.
                    updateDataOnPostExecute(result);
                    List<ReplyModel> tempList = new ArrayList<ReplyModel>();
                    tempList.addAll(replyModels);
                    tempList.addAll(result);
                    commentAdapter.setList(tempList);
                    commentAdapter.notifyDataSetInvalidated();
                    commentAdapter.notifyDataSetChanged();

                    if (result.get(0).getTotalNum() > tempList.size()) {
                        onFooterMore();
                    } else {
                        onFooterLoaded();
                    }

                    replyModels = tempList;
                }
            } else {
                currentPage--;

                warnMessageById("mc_gallery_warn_no_such_data");
            }

            endUpdate();
        }

    }

    private class AddCommentAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            InputMethodManager immTitleEdit = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            immTitleEdit.hideSoftInputFromWindow(inputCommentText.getWindowToken(), 0);
            showProgressDialog("mc_gallery_warn_reply", this);
            addCommentBtn.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // The params are parsed back in the order the send button packed them; the local names
            // shadow the activity's fields.
            GalleryService galleryService = new GalleryServiceImpl(ImageInfoActivity.this);
            long boardId = Long.parseLong(params[0]);
            long topicId = Long.parseLong(params[1]);
            String rContent = params[2];
            String rTitle = params[3];
            long toReplyId = Long.parseLong(params[4]);
            boolean isQuote = new Boolean(params[5]);
            return galleryService.replyTopic(boardId, topicId, rContent, rTitle, toReplyId, isQuote);
        }

        @Override
        protected void onPostExecute(String result) {
            // The button is re-enabled whatever the outcome, and any exception from closing the
            // dialog is ignored so the result is still handled.
            addCommentBtn.setEnabled(true);
            try {
                hideProgressDialog();
            } catch (Exception e) {
            }
            // A null result means the reply was accepted. A non-empty string is an error code
            // shown as a message, and an empty string shows nothing.
            if (result != null) {
                if (!result.equals("")) {
                    warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(ImageInfoActivity.this, result));
                }
            } else {
                // On success the input is cleared, the local reply count rises if the info has
                // loaded, and the comments reload.
                warnMessageById("mc_gallery_reply_succ");
                inputCommentText.setText("");
                if (getCurrentFragmentImageInfoModel() != null) {
                    getCurrentFragmentImageInfoModel().setReplies(getCurrentFragmentImageInfoModel().getReplies() + 1);
                    commentsNumberText.setText(getCurrentFragmentImageInfoModel().getReplies() + "");
                }
                onRefresh();
            }
        }
    }

    @Override
    public MCViewPager getViewPager() {
        return imagePreviewViewpager;
    }

    /**
     * Reports a share for the captured board and topic; a null result means it was counted.
     */
    private class AddShareNumTask extends AsyncTask<Void, Void, String> {
        // The tapped page's info and ids, kept so that a swipe before the answer changes neither
        // the request nor another page.
        private final ImageInfoModel imageInfoModel = getCurrentFragmentImageInfoModel();
        private final int board = boardId, topic = topicId;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return galleryService.addShareNum(board, topic);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                // Raises the captured model's share count by one, and redraws the bar only if that
                // model is on screen.
                imageInfoModel.setShareNum(imageInfoModel.getShareNum() + 1);
                if (imageInfoModel == getCurrentFragmentImageInfoModel()) {
                    setAllTextData(imageInfoModel);
                }
            }
        }
    }

    /**
     * Reports a download, used by both save and wallpaper, for the captured board and topic.
     */
    private class AddDownloadNumTask extends AsyncTask<Void, Void, String> {
        // The tapped page's info and ids, kept so that a swipe before the answer changes neither
        // the request nor another page.
        private final ImageInfoModel imageInfoModel = getCurrentFragmentImageInfoModel();
        private final int board = boardId, topic = topicId;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return galleryService.addDownloadNum(board, topic);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                // Raises the captured model's download count by one, and redraws only if the user
                // is still on that page.
                imageInfoModel.setDownloadNum(imageInfoModel.getDownloadNum() + 1);
                if (imageInfoModel == getCurrentFragmentImageInfoModel()) {
                    setAllTextData(imageInfoModel);
                }
            }
        }
    }

    /**
     * Called from the timer thread. It requests the single PIC_DETAIL_POSITION slot and places the
     * returned ad into mcAdViewBox in detail-tool style.
     */
    private void loadAd() {
        List<Integer> positions = new ArrayList<Integer>();
        positions.add(new Integer(PIC_DETAIL_POSITION));

        MCAdExhibitionHelper.getAdData(ImageInfoActivity.this, positions, mcAdHelper, null, new MCAdGetViewDelegate() {
            @Override
            public void updateMCAdView(List<AdModel> result) {
                MCAdExhibitionHelper.setAdViewBox(mcAdViewBox, PIC_DETAIL_POSITION, inflater, result, EXHIBITION_DETAIL_TOOL, mcAdHelper, appKey);
            }
        }, appKey);
    }

    /**
     * Cancelling with interruption means the task's onPostExecute will not run, so an old result
     * cannot fill the current page.
     */
    private void cancelAsyncTask() {
        // cancel thread
        if (getImgInfoTask != null && !getImgInfoTask.isCancelled()) {
            getImgInfoTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


}
