/*
 * Gallery home screen. It shows a ViewPager with one fall-wall fragment per category from the
 * application's category list, a drop-down category grid, and a button that switches the visible
 * page between hot and new ordering. currentItem is the shared page index: swipes, grid picks and
 * the hot/new button all read or set it. Each page change also updates the title, the grid's
 * selected flags and the button background. Whether the category box is visible decides what the
 * category button and Back do.
 */
package com.brasanix.gallery.android.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.gallery.android.application.GalleryApplication;
import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.constant.MCGalleryConstant;
import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.ui.activity.adapter.CategoryMenuAdapter;
import com.brasanix.gallery.android.ui.activity.adapter.FallWallFragmentAdapter;
import com.brasanix.gallery.android.ui.delegate.CategoryDelegate;
import com.brasanix.gallery.android.ui.widget.MCAlertDialog;
import com.brasanix.gallery.android.ui.widget.MCFallWallFragment;

import java.util.ArrayList;

public class FirstPageActivity extends BaseFragmentActivity implements MCConstant, CategoryDelegate, MCGalleryConstant,MCFallWallFragment.FallWallFragmentListener{

	//分类选择按钮
	private Button categoryBtn;
	
	//“最新”“最热”切换按钮
	private Button newHotBtn;
	
	//fallwall的viewPager
	private ViewPager fallWallViewpager;

	private GalleryService galleryService;
	
	/**
	 * The same list object the application returns, so the selected flags set here are visible to
	 * any other reader of it.
	 */
	private ArrayList<CategoryModel> categoryModels;

	private FallWallFragmentAdapter fallWallFragmentAdapter;
	//获取当前页的编号
	private int currentItem;
	
	private TextView titleText;
	
	//分类菜单下方的背景图片
	private ImageView categoryMenuBottomImg;
	
	protected float density;
	
	private MCAlertDialog mcAlertDialog;
	
	
	//初始化  adapter
	private CategoryMenuAdapter categoryMenuAdapter = null;
	
	//分类选择菜单
	private GridView categoryMenuGrid;
	
	//分类菜单的动画操作
	private Animation animation;
	//分类菜单的容器
	private RelativeLayout categoryBox;
	
	/**
	 * Created when the field is initialized and passed into the fragment adapter.
	 */
	private Handler handler = new Handler();
	
	
	@Override
	protected void initData() {
		//获取application中的list值，以供使用
		categoryModels = ((GalleryApplication)getApplication()).getCategoryList();
	}

	@Override
	protected void initViews() {
		setContentView(galleryResource.getLayoutId("mc_gallery_first_page_activity"));
		categoryBtn = (Button) findViewById(galleryResource.getViewId("mc_gallery_category_btn"));
		
		categoryBox = (RelativeLayout) findViewById(galleryResource.getViewId("mc_gallery_category_menu_layout"));
		
		newHotBtn = (Button) findViewById(galleryResource.getViewId("mc_gallery_new_hot_btn"));
		
		fallWallViewpager = (ViewPager) findViewById(galleryResource.getViewId("mc_gallery_fall_wall_viewpager"));
		
		titleText = (TextView)findViewById(galleryResource.getViewId("mc_gallery_title_text"));
		categoryMenuBottomImg = (ImageView) findViewById(galleryResource.getViewId("mc_gallery_category_menu_bottom_img"));
		
		categoryMenuGrid = (GridView) findViewById(galleryResource.getViewId("mc_gallery_category_layout"));

		//初始化分类菜单
		if (categoryModels != null) {
			categoryMenuAdapter = new CategoryMenuAdapter(this, categoryModels, galleryResource, this);
			categoryMenuGrid.setAdapter(categoryMenuAdapter);
		}
	}

	@Override
	protected void initWidgetActions() {
		//设置分类按钮点击事件
		categoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryBtnListener();
			}
		});

		newHotBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores the tap when there is no category list, because fallWallFragmentAdapter
				// is only built in that case.
				if (((GalleryApplication)getApplication()).getCategoryList() != null) {
					// Only the fragment for the visible page is switched; other pages keep their
					// own type.
					MCFallWallFragment mcFallWallFragment = (MCFallWallFragment) fallWallFragmentAdapter.getItem(currentItem);

					// 类型 1 为“最热”，2 为“最新”
					if (mcFallWallFragment.getType() == HOT) {
						setNewHotBtnBackground("top_bar_new");
						mcFallWallFragment.setType(NEW);
						mcFallWallFragment.setPage(1);
						mcFallWallFragment.onRefresh();
					}
					else {
						setNewHotBtnBackground("top_bar_hot");
						mcFallWallFragment.setType(HOT);
						mcFallWallFragment.setPage(1);
						mcFallWallFragment.onRefresh();
					}
				}
			}
		});
		
		fallWallViewpager.setOnPageChangeListener(new  fallWallPageChangeListener());
		//设置底部透灰背景的点击事件
		categoryMenuBottomImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryBtnListener();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Relies on categoryModels and the views being set by the time the superclass onCreate
		// returns; every line below reads them.
		super.onCreate(savedInstanceState);

		//如果分类的数据大小为1时，不显示分类选择按钮；
		if (categoryModels != null && categoryModels.size() == 1) {
			// With only one category there is nothing to choose, so the button is hidden.
			categoryBtn.setVisibility(View.GONE);
		}
		
		if (categoryModels != null) {	

			// currentItem is still 0 here, so the first category's title is shown and that
			// category is marked selected.
			fallWallFragmentAdapter = new FallWallFragmentAdapter(getSupportFragmentManager(), categoryModels,handler);
			//设置fallwall的adapter
			fallWallViewpager.setAdapter(fallWallFragmentAdapter);
			//设置当前显示的Title
			titleText.setText(categoryModels.get(currentItem).getBoardName());
			
			//显示当前页
			fallWallViewpager.setCurrentItem(currentItem);
			
			//更新分类选择页面的数据
			changeCategorySelected(0);
		}
	}

	//分类选择按钮事件
	private void categoryBtnListener() {
		
		// The box's visibility is the only open/closed state, so one listener serves both the
		// button and the shaded area below the menu.
		if(categoryBox.getVisibility() == View.VISIBLE) {
			hideCategoryBox();
		} else {
			showCategoryBox();
		}
	}

	//设置分类选择数据，传递一个int类型的参数
	private void changeCategorySelected(int position) {
		// Exactly the item at position is marked selected. For example, position 2 in a list of 4
		// gives false, false, true, false. A position outside the list leaves every item
		// unselected.
		for (int i = 0; i < categoryModels.size(); i++) {
			if(i == position) {
				categoryModels.get(i).setSelected(true);
			} else {
				categoryModels.get(i).setSelected(false);
			}
		}
		categoryMenuAdapter.notifyDataSetChanged();
		categoryMenuAdapter.notifyDataSetInvalidated();
	}

	//设置“最新”“最热”得背景
	private void setNewHotBtnBackground(String bgName) {
		newHotBtn.setBackgroundResource(galleryResource.getDrawableId(bgName));
	}

	
	
	private class fallWallPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in step with swipes, so the hot/new button acts on the page the
			// user sees.
			currentItem = position;
			titleText.setText(categoryModels.get(currentItem).getBoardName());
			changeCategorySelected(currentItem);
			MCFallWallFragment mFallWallFragment = (MCFallWallFragment) fallWallFragmentAdapter.getItem(currentItem);

			// The background mirrors the newly shown page's own type, because each fragment keeps
			// its own setting.
			if (mFallWallFragment.getType() == HOT) {
				setNewHotBtnBackground("top_bar_hot");
			}
			else {
				setNewHotBtnBackground("top_bar_new");
			}

		}

	}
	
	// FallWallFragment选项卡的点击事件
	public void imgVisibleChange() {
		
	}
	
	//分类点击事件
	public void getCategoryPosition(int position) {
		changeCategorySelected(position);
			
		hideCategoryBox();
			
		//更改对应的viewPager的显示
		fallWallViewpager.setCurrentItem(position);
			
		// setCurrentItem triggers onPageSelected only when the page actually changes, and that
		// also sets currentItem; this assignment covers picking the page already shown.
		currentItem = position;
	}
	
	//隐藏分类选项
	private void hideCategoryBox() {
		// Visibility changes before the animation starts, so categoryBtnListener and onBackPressed
		// see the closed state right away.
		categoryBox.setVisibility(View.GONE);
		
		animation = AnimationUtils.loadAnimation(FirstPageActivity.this, galleryResource.getAnimId("mc_gallery_down_to_up"));
		categoryBtn.setSelected(false);
		newHotBtn.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		categoryBox.startAnimation(animation);
	}
	
	//显示分类选项
	private void showCategoryBox() {
		// While the menu is open, the title and hot/new button are hidden; hideCategoryBox shows
		// them again.
		categoryBox.setVisibility(View.VISIBLE);

		animation = AnimationUtils.loadAnimation(FirstPageActivity.this, galleryResource.getAnimId("mc_gallery_up_to_down"));
			
		categoryBtn.setSelected(true);
		newHotBtn.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE);
			
		categoryBox.startAnimation(animation);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first; only when the menu is closed does Back leave the screen.
		if(categoryBox.getVisibility() == View.VISIBLE){
			hideCategoryBox();
		} else {
			super.onBackPressed();
		}
	}
	
}
