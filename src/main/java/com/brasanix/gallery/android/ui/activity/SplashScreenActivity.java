/*
 * Shows a splash image sized to the screen while the board category list is loaded, then opens
 * HomePageActivity1 and finishes. initData starts the heartbeat service, calls
 * MCAdExhibitionHelper.haveAd and computes the image and bottom box sizes that initViews applies.
 * onCreate first tries the list from galleryService.initCategoryData. If that list exists, it is
 * stored at once and the home page opens after DELAY, followed by a background refresh; otherwise
 * GetBoardListAsyncTask loads the list and opens the home page when done. In both cases a
 * synthetic all-images category is placed first when there is more than one board.
 */
package com.brasanix.gallery.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.gallery.android.application.GalleryApplication;
import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.os.service.helper.HeartBeatOSServiceHelper;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.impl.GalleryAdServiceImpl;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.widget.MCProgressBar;
import com.brasanix.gallery.android.ui.widget.MCTextView;
import com.brasanix.gallery.android.util.MCGalleryErrorUtil;
import com.brasanix.gallery.android.util.PhoneUtil;

import java.util.ArrayList;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Milliseconds the splash stays up when a category list is already available.
     */
    private long DELAY = 1800;
    private int imgHeight;
    private int bottomBoxHeight;
    private RelativeLayout bottomBox;
    private ImageView splashImg;
    private MCProgressBar progressBar;
    private MCTextView contactText;
    private GalleryService galleryService;
    private int screenHeight;
    private int screenWidth;
    private GalleryApplication galleryApplication;
    private CategoryModel categoryModel = null;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before either load path so both can prepend the same entry, with board id -1 and
        // permission 0.
        categoryModel = new CategoryModel();
        categoryModel.setBoardName(getResources().getString(
                galleryResource
                        .getStringId("mc_gallery_splash_screen_all_image_category")));
        categoryModel.setBoardId(-1);
        categoryModel.setBoardPermission(0);

        // galleryService is created in initData, so this relies on super.onCreate having run it.
        ArrayList<CategoryModel> categoryModels = galleryService
                .initCategoryData();
        if (categoryModels != null) {
            // A single board gets no all-images entry; with two or more, the entry is inserted at
            // index 0.
            if (categoryModels.size() > 1) {
                categoryModels.add(0, categoryModel);
            }
            galleryApplication.setCategoryList(categoryModels);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startHomePageActivity();
                    // The refresh starts after the activity has been told to finish, and its
                    // result is discarded.
                    new UpdateDbBoardListAsyncTask().execute();
                }
            }, DELAY);
        } else {
            new GetBoardListAsyncTask().execute();
        }

    }

    @Override
    protected void initData() {
        galleryService = new GalleryServiceImpl(this);
        galleryApplication = (GalleryApplication) getApplication();
        HeartBeatOSServiceHelper.startHeartBeatService(this, galleryResource.getDrawableId("app_icon128"));
        MCAdExhibitionHelper.haveAd(this,
                new GalleryAdServiceImpl(this).getForumKey(), null,
                new UserServiceImpl(this).getLoginUserId());
        screenWidth = PhoneUtil.getDisplayWidth(this);
        screenHeight = PhoneUtil.getDisplayHeight(this);
        // The image is 1.5 times the screen width tall. For example, a 720x1280 screen gives a
        // 1080 image and a 200 bottom box; the box height goes negative when the screen is shorter
        // than the image.
        imgHeight = (int) (screenWidth * 1.5);
        bottomBoxHeight = screenHeight - imgHeight;
    }

    @Override
    protected void initViews() {
        setContentView(galleryResource
                .getLayoutId("mc_gallery_splash_activity"));
        splashImg = (ImageView) findViewById(galleryResource
                .getViewId("mc_gallery_splash_img"));
        bottomBox = (RelativeLayout) findViewById(galleryResource
                .getViewId("mc_gallery_bottom_layout"));
        progressBar = (MCProgressBar) findViewById(galleryResource
                .getViewId("mc_gallery_progress_bar"));
        contactText = (MCTextView) findViewById(galleryResource
                .getViewId("mc_gallery_contact_text"));

        RelativeLayout.LayoutParams imgLps = (RelativeLayout.LayoutParams) splashImg
                .getLayoutParams();

        imgLps.width = screenWidth;
        imgLps.height = imgHeight;

        // With no room left under the image, the bottom box and its progress bar are hidden;
        // otherwise the box takes the remaining height.
        if (screenHeight <= imgHeight) {
            bottomBox.setVisibility(View.GONE);
        } else {
            bottomBox.getLayoutParams().width = screenWidth;
            bottomBox.getLayoutParams().height = bottomBoxHeight;
            progressBar.show();
        }
    }

    @Override
    protected void initWidgetActions() {

    }

    private void startHomePageActivity() {
        startActivity(new Intent(SplashScreenActivity.this,
                HomePageActivity1.class));
        SplashScreenActivity.this.finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed without calling the superclass, so the default Back handling is
        // skipped while the splash is shown.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class GetBoardListAsyncTask extends
            AsyncTask<Void, Void, ArrayList<CategoryModel>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<CategoryModel> doInBackground(Void... params) {
            ArrayList<CategoryModel> categoryModels = galleryService
                    .getBoardList();
            return categoryModels;
        }

        protected void onPostExecute(ArrayList<CategoryModel> result) {
            // A null result shows no message. An empty list warns about an init failure, and a
            // first entry carrying an error code is shown as that error instead of the list being
            // stored. The home page opens in every case.
            if (result != null) {
                if (result.size() > 0) {
                    if (result.get(0).getErrorCode() != null
                            && !"".equals(result.get(0).getErrorCode())) {
                        warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(
                                SplashScreenActivity.this,
                                result.get(0).getErrorCode()));
                    } else {
                        if (result.size() > 1) {
                            result.add(0, categoryModel);
                        }
                        galleryApplication.setCategoryList(result);
                    }
                } else {
                    warnMessageById("mc_gallery_splash_screen_init_data_error");
                }
            }
            startHomePageActivity();
        }
    }

    private class UpdateDbBoardListAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the call's effect is wanted; the returned list is dropped.
            galleryService.getBoardList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        progressBar.hide();
        // The screen ends here, so the delayed start of the home page is dropped with it.
        handler.removeCallbacksAndMessages(null);
        // Finishing on stop keeps the splash out of the back stack once it is no longer visible.
        finish();
    }
}
