/*
 * Shows three pages of the user's own content in a ViewPager, with one button per page for loves,
 * comments and uploads. Buttons and pages stay in step in both directions: a button click sets the
 * pager's item, and a page selection restyles the buttons through setSelectedTab. The button list
 * is created in initData and filled in initViews, so initData has to run before initViews.
 */
package com.brasanix.gallery.android.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.gallery.android.ui.activity.adapter.MyFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyPartActivity extends BaseFragmentActivity {
	
	private Button backBtn;
	private Button uploadBtn;
	private Button loveBtn;
	private Button commentsBtn;
	private TextView titleText;
	private ViewPager viewPager;
	private List<Button> buttons;
	private MyFragmentAdapter adapter;
	
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// titleText and viewPager are used right after the base call, so they must already be
		// bound by initViews at this point.
		super.onCreate(savedInstanceState);
		// The page count of 3 must match the three buttons and the items 0 to 2 that their
		// listeners set.
		adapter = new MyFragmentAdapter(getSupportFragmentManager(),handler,3);
		titleText.setText(getString(galleryResource
				.getStringId("mc_gallery_home_page_persion")));
		viewPager.setAdapter(adapter);
		// Highlights the love button to match page 0, where the pager starts.
		setSelectedTab(0);
	}

	@Override
	protected void initData() {
		// The list is created here and filled in initViews, so without this step the adds there
		// would fail on a null list.
		buttons = new ArrayList<Button>();
	}

	@Override
	protected void initViews() {
		setContentView(galleryResource
				.getLayoutId("mc_gallery_my_part_activity"));
		viewPager = (ViewPager) findViewById(galleryResource
				.getViewId("mc_gallery_fall_wall_viewpager"));
		backBtn = (Button) findViewById(galleryResource
				.getViewId("mc_gallery_back_btn"));
		titleText = (TextView) findViewById(galleryResource
				.getViewId("mc_gallery_title_text"));
		uploadBtn = (Button) findViewById(galleryResource
				.getViewId("mc_gallery_upload_btn"));
		loveBtn = (Button) findViewById(galleryResource
				.getViewId("mc_gallery_love_btn"));
		commentsBtn = (Button) findViewById(galleryResource
				.getViewId("mc_gallery_comments_btn"));
		
		// The add order gives pages 0, 1 and 2: loves, comments, uploads.
		buttons.add(loveBtn);
		buttons.add(commentsBtn);
		buttons.add(uploadBtn);
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		uploadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Item numbers follow the list order in initViews: 0 is loves, 1 is comments and 2
				// is uploads.
				viewPager.setCurrentItem(2);
			}
		});
		
		loveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		
		commentsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Runs when a new page is selected by a swipe or by setCurrentItem, so the button
				// styling is done only here.
				setSelectedTab(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	
	/**
	 * Gives the button at position the tab2 background and every other button tab1; for example,
	 * position 1 marks the comments button.
	 */
	private void setSelectedTab(int position) {
		int selectedColor = getResources().getColor(this.galleryResource
				.getColorId("mc_gallery_page_selected_color"));
		int normalColor = getResources().getColor(this.galleryResource
				.getColorId("mc_gallery_page_normal_color"));
		for(int i=0;i<buttons.size();i++){
			Button btn = buttons.get(i);
			if(position == i){
				btn.setBackgroundResource(galleryResource.getDrawableId("tab2"));
			}else{
				btn.setBackgroundResource(galleryResource.getDrawableId("tab1"));
			}
		}
		
	}


}
