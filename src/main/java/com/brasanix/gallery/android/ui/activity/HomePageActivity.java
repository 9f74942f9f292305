/*
 * Runs the gallery home screen: a ViewPager shows one waterfall-feed fragment per category from
 * the application's category list, together with a title, a category menu grid, an upload menu and
 * a bottom bar. Setup is split across initData, initViews, initWidgetActions and onCreate, which
 * read each other's fields. initViews uses the dialog and list made in initData, so initData must
 * run first; onCreate then swaps in the real category list. The field currentItem is shared by the
 * page listener, the menu callback and the buttons as the index into both the list and the
 * fragment adapter. Overlays are toggled by visibility, and the back key closes them before
 * offering exit.
 */
package com.brasanix.gallery.android.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.gallery.android.application.GalleryApplication;
import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.constant.MCGalleryConstant;
import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.os.service.helper.HeartBeatOSServiceHelper;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.ui.activity.adapter.CategoryMenuAdapter;
import com.brasanix.gallery.android.ui.activity.adapter.FallWallFragmentAdapter;
import com.brasanix.gallery.android.ui.activity.service.LoginInterceptor;
import com.brasanix.gallery.android.ui.delegate.CategoryDelegate;
import com.brasanix.gallery.android.ui.widget.MCAlertDialog;
import com.brasanix.gallery.android.ui.widget.MCFallWallFragment;
import com.brasanix.gallery.android.ui.widget.MCProgressBar;
import com.brasanix.gallery.android.util.MCLogUtil;
import com.brasanix.gallery.android.util.PhoneUtil;

import java.util.ArrayList;

public class HomePageActivity extends BasePhotoActivity implements MCConstant, CategoryDelegate, MCGalleryConstant, MCFallWallFragment.FallWallFragmentListener {
	private GalleryService galleryService;
	private ImageButton categoryBtn;
	private ImageButton uploadBtn;
	private GridView categoryMenuGrid;
	private RelativeLayout categoryBox;
	private ImageButton newHotBtn;
	private RelativeLayout uploadMenuBox;
	private Button uploadByCameraBtn;
	private Button uploadByCameraNative;
	private Button mineBtn;
	private Button homeBtn;
	private Button recommendBtn;
	private Button setBtn;
	private ImageView categoryMenuBottomImg;
	private LinearLayout bottomBarMidBox;
	private LinearLayout notificationBox;
	private MCProgressBar progressBar;
	private RelativeLayout dialogBox;
	/**
	 * Display density read once in initData; nothing in this class reads it after that.
	 */
	protected float density;

	private TextView titleText;
	private Animation animation;
	/**
	 * Backs the category menu grid; created over the empty list from initData and repointed at the
	 * real list in onCreate.
	 */
	private CategoryMenuAdapter categoryMenuAdapter = null;// 头部菜单数据
	private MCAlertDialog mcAlertDialog;
	
	private ArrayList<CategoryModel> categoryModels;
	
	private FallWallFragmentAdapter fallWallFragmentAdapter; 
	private ViewPager fallWallViewpager;
	/**
	 * Index of the visible pager page, starting at 0; it is also used to index categoryModels and
	 * to fetch the matching fragment.
	 */
	private int currentItem;// 当前页码
	
	/**
	 * Passed to every fragment made by the fall-wall adapter.
	 */
	private Handler handler = new Handler();

    private GalleryApplication galleryApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MCLogUtil.i("HomePageActivity", "onCreate");
        // galleryApplication is assigned only in initData, so initData must have run before this
        // line; the list read here may be null.
        categoryModels = galleryApplication.getCategoryList();

		// Upload is offered only when at least one category has board permission 1, and never when
		// there is no list at all.
		if (categoryModels == null || !judgeUploadAble(categoryModels)) {
			uploadBtn.setVisibility(View.GONE);
			bottomBarMidBox.setVisibility(View.GONE);
		}
        // With a single category there is nothing to switch to, so the menu button is hidden.
        if (categoryModels != null && categoryModels.size() == 1) {
            categoryBtn.setVisibility(View.GONE);
        }

		if (categoryModels != null) {
			changeCategoryMenuAdapter();
			
			fallWallFragmentAdapter = new FallWallFragmentAdapter(getSupportFragmentManager(), categoryModels, handler);
			fallWallViewpager.setAdapter(fallWallFragmentAdapter);

			// currentItem is still 0 here, so the title is the first category's board name and the
			// pager opens on page 0.
			titleText.setText(categoryModels.get(currentItem).getBoardName());
			fallWallViewpager.setCurrentItem(currentItem);

			changeCategorySelected(0);
		}
	}
	
	@Override
	protected void initData() {
		super.initData();
        // The application's category list is read from this reference in onCreate and again when
        // the new/hot button is clicked.
        galleryApplication = (GalleryApplication) getApplication();
		galleryService = new GalleryServiceImpl(this);
		// Starts as an empty list so the menu adapter built in initViews has data before onCreate
		// replaces it.
		categoryModels = new ArrayList<CategoryModel>();
		density = PhoneUtil.getDisplayDensity(this);
		mcAlertDialog = new MCAlertDialog(this, galleryResource);
	}

	@Override
	protected void initViews() {
		// The layout is set before super.initViews and the lookups below so findViewById has a
		// view tree to search; every id is resolved by name through galleryResource.
		setContentView(galleryResource.getLayoutId("mc_gallery_home_page_activity"));
		super.initViews();
		categoryBtn = (ImageButton) findViewById(galleryResource.getViewId("mc_gallery_category_btn"));
		uploadBtn = (ImageButton) findViewById(galleryResource.getViewId("mc_gallery_upload_btn"));
		categoryBox = (RelativeLayout) findViewById(galleryResource.getViewId("mc_gallery_category_menu_layout"));
		uploadMenuBox = (RelativeLayout) findViewById(galleryResource.getViewId("mc_gallery_upload_menu_layout"));
		categoryMenuBottomImg = (ImageView) findViewById(galleryResource.getViewId("mc_gallery_category_menu_bottom_img"));
		newHotBtn = (ImageButton) findViewById(galleryResource.getViewId("mc_gallery_new_hot_btn"));

		fallWallViewpager = (ViewPager) findViewById(galleryResource.getViewId("mc_gallery_fall_wall_viewpager"));

		titleText = (TextView) findViewById(galleryResource.getViewId("mc_gallery_title_text"));
		notificationBox = (LinearLayout) findViewById(galleryResource.getViewId("mc_gallery_notification_layout"));
		categoryMenuGrid = (GridView) findViewById(galleryResource.getViewId("mc_gallery_category_layout"));
		uploadByCameraBtn = (Button) findViewById(galleryResource.getViewId("mc_gallery_upload_by_camera_btn"));
		uploadByCameraNative = (Button) findViewById(galleryResource.getViewId("mc_gallery_upload_by_native_btn"));
		dialogBox = (RelativeLayout) findViewById(galleryResource.getViewId("mc_gallery_dialog_box"));
		progressBar = (MCProgressBar) findViewById(galleryResource.getViewId("mc_gallery_progress_bar"));
		mineBtn = (Button) findViewById(galleryResource.getViewId("mc_gallery_mine_btn"));
		homeBtn = (Button) findViewById(galleryResource.getViewId("mc_gallery_home_btn"));
		recommendBtn = (Button) findViewById(galleryResource.getViewId("mc_gallery_recommend_btn"));
		setBtn = (Button) findViewById(galleryResource.getViewId("mc_gallery_set_btn"));
		bottomBarMidBox = (LinearLayout) findViewById(galleryResource.getViewId("mc_gallery_bottom_bar_mid_layout"));

		// Built once here and shown later by showExitDialog; the second button's listener does
		// nothing.
		mcAlertDialog.createTwoButtonDialog(getString(galleryResource.getStringId("mc_gallery_dialog_tip")),
            getString(galleryResource.getStringId("mc_gallery_home_page_exit_text")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the ad helper reports a load in progress, the app sends the user to the
                // home screen and keeps running instead of quitting.
                if(MCAdExhibitionHelper.checkIsLoading(getApplicationContext())) {
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(homeIntent);
                }else {
                    // Full exit: clears notifications, stops the heartbeat service, resets the ad
                    // state for appKey, then finishes and ends the process.
                    clearNotification();
                    HeartBeatOSServiceHelper.stopHeartBeatService(getApplicationContext());
                    MCAdExhibitionHelper.resetAd(getApplicationContext(), appKey);
                    finish();
                    System.exit(0);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
		
		categoryMenuAdapter = new CategoryMenuAdapter(HomePageActivity.this, categoryModels, galleryResource, this);
		categoryMenuGrid.setAdapter(categoryMenuAdapter);
	}
	
	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();
		categoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryBtnListener();
			}
		});
		
		uploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// categoryModels is null only when the application returned no list in onCreate;
				// the user is warned instead of opening the menu.
				if(categoryModels == null) {
					warnMessageById("mc_gallery_home_page_load_disable_error");
					return;
				}else {
					uploadBtnListener();
				}
			}
		});
		
		categoryMenuBottomImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryBtnListener();
			}
		});
		
		newHotBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The category list is checked before fallWallFragmentAdapter is used, because
                // that adapter is created only when onCreate gets a non-null list.
                if (((GalleryApplication) getApplication()).getCategoryList() != null) {

                    MCFallWallFragment fragment = (MCFallWallFragment) fallWallFragmentAdapter.getItem(currentItem);

                    // Flips the visible fragment between HOT and NEW, shows the button image named
                    // for the new type, and restarts paging at page 1 before refreshing.
                    if (fragment.getType() == HOT) {
                        setNewHotBtnBackground("top_bar_new");
                        fragment.setType(NEW);
                        fragment.setPage(1);
                        fragment.onRefresh();
                    } else {
                        setNewHotBtnBackground("top_bar_hot");
                        fragment.setType(HOT);
                        fragment.setPage(1);
                        fragment.onRefresh();
                    }
                }
			}
		});
		
		uploadByCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideUploadMenu();
				cameraPhotoListener();
			}
		});
		
		uploadByCameraNative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideUploadMenu();
				localPhotoListener();
			}
		});
		
		fallWallViewpager.setOnPageChangeListener(new fallWallPageChangeListener());
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From another page this only moves to page 0, and onPageSelected then updates the
				// title, selection and button; on page 0 it refreshes that feed, and any exception
				// thrown by the lookup or refresh is caught and dropped.
				if (currentItem != 0) {
					fallWallViewpager.setCurrentItem(0);
				}else {
					try {
                        MCFallWallFragment f = (MCFallWallFragment) fallWallFragmentAdapter.getItem(currentItem);
						f.onRefresh();
					} catch (Exception e) {
					}
				}
			}
		});

		recommendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomePageActivity.this, RecommendActivity.class));
			}
		});

		mineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the next screen only when LoginInterceptor.doInterceptor returns true; the
				// same gate is used by the settings button and the upload button.
				if (LoginInterceptor.doInterceptor(HomePageActivity.this, null, null)) {
					startActivity(new Intent(HomePageActivity.this, MyPartActivity.class));
				}
			}
		});
		
		setBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginInterceptor.doInterceptor(HomePageActivity.this, null, null)) {
					startActivity(new Intent(HomePageActivity.this, PersonalInfoActivity.class));
				}
			}
		});

		uploadMenuBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideUploadMenu();
			}
		});
	}
	protected void clearMemory() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the category menu first, then the loading box and upload menu, and opens the
		// exit dialog only when none of them is showing. super is skipped for the back key in
		// every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (categoryBox.getVisibility() == View.VISIBLE) {
				hideCategoryBox();
				return false;
			}else if (dialogBox.getVisibility() == View.VISIBLE || uploadMenuBox.getVisibility() == View.VISIBLE) {
				hideLoadingBox();
				hideUploadMenu();
				return false;
			}
			showExitDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class fallWallPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The index is stored first because the title, menu selection and fragment lookup
			// below all read currentItem.
			currentItem = position;
			titleText.setText(categoryModels.get(currentItem).getBoardName());
            changeCategorySelected(currentItem);

			MCFallWallFragment fragment = (MCFallWallFragment) fallWallFragmentAdapter.getItem(currentItem);

            // The new/hot button image follows the type of the fragment now shown; each fragment
            // keeps its own type.
            if (fragment.getType() == HOT) {
                setNewHotBtnBackground("top_bar_hot");
            } else {
                setNewHotBtnBackground("top_bar_new");
            }
		}
		
	}

	private void categoryBtnListener() {
		if (categoryBox.getVisibility() == View.VISIBLE) {
			hideCategoryBox();
		}else {
			showCategoryBox();
		}
	}
	
	/**
	 * While the menu is open, the new/hot button and the title are hidden; hideCategoryBox
	 * restores both. A fresh animation is loaded on each call.
	 */
	private void showCategoryBox() {
		categoryBox.setVisibility(View.VISIBLE);
		animation = AnimationUtils.loadAnimation(HomePageActivity.this,
				galleryResource.getAnimId("mc_gallery_up_to_down"));
		categoryBtn.setSelected(true);
		newHotBtn.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE);
		categoryBox.startAnimation(animation);
	}
	
	private void hideCategoryBox() {
		categoryBox.setVisibility(View.GONE);
		animation = AnimationUtils.loadAnimation(HomePageActivity.this,
				galleryResource.getAnimId("mc_gallery_down_to_up"));
		categoryBtn.setSelected(false);
		newHotBtn.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		categoryBox.startAnimation(animation);
	}
	
	private void uploadBtnListener() {
		// Login is checked before the menu is toggled, so a user who is not logged in never sees
		// the upload menu.
		if (!LoginInterceptor.doInterceptor(this, null, null)) {
			return;
		}
		if (uploadMenuBox.getVisibility() == View.VISIBLE) {
			uploadMenuBox.setVisibility(View.GONE);
		}else {
			uploadMenuBox.setVisibility(View.VISIBLE);
		}
	}
	
	private void setNewHotBtnBackground(String bgName) {
		newHotBtn.setBackgroundResource(galleryResource.getDrawableId(bgName));
	}
	
	private void hideUploadMenu() {
		if (uploadMenuBox.getVisibility() == View.VISIBLE) {
			uploadMenuBox.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posted to mHandler rather than run directly, so the views change on that handler's thread
	 * when it runs the task, not during this call.
	 */
	private void showLoadingBox() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dialogBox.setVisibility(View.VISIBLE);
				progressBar.show();
			}
		});
	}
	
	private void hideLoadingBox() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.hide();
				dialogBox.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Callback from the category menu. currentItem is also set here because
	 * ViewPager.setCurrentItem does not call onPageSelected when the chosen page is already
	 * current.
	 */
	@Override
	public void getCategoryPosition(int position) {
        changeCategorySelected(position);
		hideCategoryBox();
		fallWallViewpager.setCurrentItem(position);
		currentItem = position;
	}

    /**
     * Marks exactly one category as selected; for example, position 2 in a list of four leaves
     * only index 2 true. A position outside the list leaves none selected. The adapter is then
     * told to redraw.
     */
    private void changeCategorySelected(int position) {
        for (int i = 0; i < categoryModels.size(); i++) {
            if (i == position) {
                categoryModels.get(i).setSelected(true);
            } else {
                categoryModels.get(i).setSelected(false);
            }
        }

        categoryMenuAdapter.notifyDataSetChanged();
        categoryMenuAdapter.notifyDataSetInvalidated();
    }
	
	private void showExitDialog() {
		mcAlertDialog.showDialog();
	}

	/**
	 * Points the menu adapter at the current categoryModels list, which onCreate has just
	 * replaced.
	 */
	private void changeCategoryMenuAdapter() {
		categoryMenuAdapter.setCategoryModels(categoryModels);
		categoryMenuAdapter.notifyDataSetChanged();
		categoryMenuAdapter.notifyDataSetInvalidated();
	}

	@Override
	public void imgVisibleChange() {
		
	}

	@Override
	protected void doSomethingAfterSelectedPhoto() {
		// path is the selected photo's location held by the base activity; it is sent to the
		// upload screen as the "pic_uri" extra.
		Intent intent = new Intent(this, UploadPictureActivity.class);
		intent.putExtra("pic_uri", path);
		startActivity(intent);
	}

	/**
	 * Returns true as soon as one category has board permission 1. For example, permissions [0, 1,
	 * 0] stop the loop at index 1 with true; an empty list returns false.
	 */
	private boolean judgeUploadAble(ArrayList<CategoryModel> categoryModels) {
		boolean judge = false;
		int i = 0;
		while (i < categoryModels.size()) {
			CategoryModel categoryModel = categoryModels.get(i);
			if (categoryModel.getBoardPermission() == 1) {
                judge = true;
				break;
			}
            i++;
		}
		return judge;
	}
}
