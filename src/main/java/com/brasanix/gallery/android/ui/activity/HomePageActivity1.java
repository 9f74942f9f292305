/*
 * Hosts four child activities in a TabHost and switches them from its own row of bottom buttons,
 * so the tab indicators are not used. initData builds the four intents, and initViews adds them as
 * tab contents under the tags "0" to "3". setSelectedTab restyles the buttons and switches the tab
 * by that same number, so the button list order and the tag strings have to match. The upload
 * button opens an overlay menu, but only after a login check, and its two entries hand off to the
 * inherited camera and local photo pickers. A picked photo then opens the upload screen.
 */
package com.brasanix.gallery.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.brasanix.gallery.android.application.GalleryApplication;
import com.brasanix.gallery.android.ui.activity.service.LoginInterceptor;
import com.brasanix.gallery.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.List;

public class HomePageActivity1 extends BasePhotoTabActivity {

	private String TAG = "HomePageActivity";
	/**
	 * Bottom buttons in tab order: the index of each button must equal the tag of its tab, because
	 * setSelectedTab uses one number for both.
	 */
	private List<Button> tabs = new ArrayList<Button>();

	/**
	 * These positions 0 to 3 double as the string tags given to the tabs in initViews.
	 */
	private final int TAB_HOME_PAGE = 0;
	private final int TAB_RECOMMEND = 1;
	private final int TAB_MINE = 2;
	private final int TAB_SET = 3;
	
	private TabHost tabHost;

	private Button recommendBtn;
	private Button homepageBtn;
	private Button mineBtn;
	private Button setBtn;

	private Button uploadBtn;
	private Button uploadByCameraBtn;
	private Button uploadByCameraNative;

	private int currentTab = 0;

	private Intent categoryIntent;
	private Intent recommendIntent;
	private Intent personalIntent;
	private Intent setIntent;

	private RelativeLayout uploadMenuBox;
	private RelativeLayout categoryBox;
	private LinearLayout bottomMidBox;

	private OnClickListener allViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == homepageBtn.getId()
					|| v.getId() != mineBtn.getId()) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 默认选中首页
		setSelectedTab(TAB_HOME_PAGE);
		
		// When the application flag is off, the upload button and the middle box of the bottom bar
		// are both removed from the layout, so the upload menu cannot be opened from this screen.
		if (!GalleryApplication.uploadAble) {
			uploadBtn.setVisibility(View.GONE);
			bottomMidBox.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		super.initData();

		// These intents must exist before initViews adds the tabs, since each one is passed in as
		// a tab's content.
		categoryIntent = new Intent(this, FirstPageActivity.class);
		recommendIntent = new Intent(this, RecommendActivity.class);
		personalIntent = new Intent(this, PersonalActivity.class);
		setIntent = new Intent(this, SetActivity.class);
	
	}

	@Override
	protected void initViews() {
		setContentView(this.galleryResource
				.getLayoutId("mc_gallery_home_page_activity1"));
		homepageBtn = (Button) findViewById(this.galleryResource
				.getViewId("mc_gallery_home_btn"));
		recommendBtn = (Button) findViewById(this.galleryResource
				.getViewId("mc_gallery_recommend_btn"));
		mineBtn = (Button) findViewById(this.galleryResource
				.getViewId("mc_gallery_mine_btn"));
		setBtn = (Button) findViewById(this.galleryResource
				.getViewId("mc_gallery_set_btn"));

		bottomMidBox = (LinearLayout) findViewById(this.galleryResource
				.getViewId("mc_gallery_bottom_bar_mid_layout"));
		uploadBtn = (Button) findViewById(this.galleryResource
				.getViewId("mc_gallery_upload_btn"));
		uploadMenuBox = (RelativeLayout) findViewById(this.galleryResource
				.getViewId("mc_gallery_upload_menu_layout"));
		
		uploadByCameraBtn = (Button) findViewById(this.galleryResource
				.getViewId("mc_gallery_upload_by_camera_btn"));
		uploadByCameraNative = (Button) findViewById(this.galleryResource
				.getViewId("mc_gallery_upload_by_native_btn"));
		
		// Adding in this order makes each list index equal its tab tag: home 0, recommend 1, mine
		// 2, set 3.
		tabs.add(homepageBtn);
		tabs.add(recommendBtn);
		tabs.add(mineBtn);
		tabs.add(setBtn);
		
		tabHost = getTabHost();

		// 标签栏空着
		tabHost.addTab(buildTabSpec("0", null, this.galleryResource
				.getDrawableId("app_icon128"), categoryIntent));
		tabHost.addTab(buildTabSpec("1", null, this.galleryResource
				.getDrawableId("app_icon128"), recommendIntent));
		tabHost.addTab(buildTabSpec("2", null, this.galleryResource
				.getDrawableId("app_icon128"), personalIntent));
		tabHost.addTab(buildTabSpec("3", null, this.galleryResource
				.getDrawableId("app_icon128"), setIntent));
	}

	@Override
	protected void initWidgetActions() {
		recommendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedTab(TAB_RECOMMEND);
			}
		});
		
		homepageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedTab(TAB_HOME_PAGE);
			}
		});
		
		mineBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedTab(TAB_MINE);
			}
		});
		
		setBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedTab(TAB_SET);
			}
		});
		
		uploadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadBtnClick();
			}
		});
		
		// A tap on the menu's background area closes the menu without choosing a photo source.
		uploadMenuBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideUploadMenuBox();
			}
		});
		
		uploadByCameraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each source button closes the menu first and then starts the inherited picker
				// for that source.
				hideUploadMenuBox();
				cameraPhotoListener();
			}
		});
		
		uploadByCameraNative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideUploadMenuBox();
				localPhotoListener();
			}
		});
	}

	/**
	 * Builds one tab with the given tag, label and icon, and uses the intent's activity as the
	 * tab's content; the icon id is resolved to a drawable through the app resources.
	 */
	private TabSpec buildTabSpec(String tag, String label, int resIcon,
			final Intent content) {
		return tabHost.newTabSpec(tag)
				.setIndicator(label, getResources().getDrawable(resIcon))
				.setContent(content);
	}


	/**
	 * Gives the button at position the selected color and resets every other button to the normal
	 * color, then switches the TabHost. For example, position 1 highlights recommendBtn and shows
	 * the tab tagged "1", which holds the recommend activity.
	 */
	private void setSelectedTab(int position) {
		int selectedColor = getResources().getColor(this.galleryResource
				.getColorId("mc_gallery_toolbar_selected_color"));
		int normalColor = getResources().getColor(this.galleryResource
				.getColorId("mc_gallery_toolbar_normal_color"));
		Button btnTemp;
		for(int i=0; i < tabs.size(); i++){
			btnTemp = tabs.get(i);
			if(i == position){
				btnTemp.setSelected(true);
				btnTemp.setTextColor(selectedColor);
			}else{
				btnTemp.setSelected(false);
				btnTemp.setTextColor(normalColor);
			}
		}
		// The tabs were registered with string tags, so the int is turned into one of "0" to "3"
		// to match them.
		tabHost.setCurrentTabByTag(position+"");
		currentTab = position;
	}
	
	private void hideUploadMenuBox() {
		uploadMenuBox.setVisibility(View.GONE);
	}
	
	private void showUploadMenuBox() {
		uploadMenuBox.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 登录后显示或隐藏上传菜单
	 */
	private void uploadBtnClick() {
		// The menu is toggled only when the login check returns true; otherwise its visibility is
		// left as it is.
		if (LoginInterceptor.doInterceptor(this, null, null)) {
			if(uploadMenuBox.getVisibility() == View.GONE) {
				showUploadMenuBox();
			} else {
				hideUploadMenuBox();
			}
		}
	}
	
	
	@Override
	protected void clearMemory() {
	}
	
	@Override
	public void onBackPressed() {
		MCLogUtil.e(TAG, "onBackPressed");
		// Back closes an open upload menu first, and the activity ends only when the menu is
		// already hidden.
		if (uploadMenuBox.getVisibility() == View.VISIBLE) {
			hideUploadMenuBox();
		} else {
			finish();
		}
	}
	
	@Override
	protected void doSomethingAfterSelectedPhoto() {
		// Passes the inherited path field to the upload screen under the "pic_uri" extra after a
		// photo is picked through either menu entry.
		Intent intent = new Intent(this, UploadPictureActivity.class);
		intent.putExtra("pic_uri", path);
		startActivity(intent);
	}
}
