/*
 * Shows the recommended (HOT) photo wall by placing one MCFallWallFragment in the recommend
 * layout, beneath a back button and a title. initData begins the fragment transaction, and
 * initViews finds the container and the title. onCreate uses both after super.onCreate, so those
 * two methods must have run by then. The fragment is held in a public static field, which other
 * classes can reach.
 */
package com.brasanix.gallery.android.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.ui.widget.MCFallWallFragment;

/**
 * 功能描述: 推荐的瀑布流专辑
 */
public class RecommendActivity extends BaseFragmentActivity implements
		MCConstant, MCFallWallFragment.FallWallFragmentListener {
	/**
	 * Assigned a new instance on each onCreate.
	 */
	public static MCFallWallFragment fragment;
	private String TAG = "RecommendActivity";
	private Button backBtn;
	private TextView titleText;
	private RelativeLayout recommendBox;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Board id -1, position -1 and the HOT type are passed as given. The Handler created with
		// this activity is shared with the fragment.
		fragment = MCFallWallFragment.newInstance();
		fragment.setBoardId(-1);
		fragment.setType(HOT);
		fragment.setHandler(handler);
		fragment.setTAG("TAG");
		fragment.setCurrentPosition(-1);
		fragmentTransaction.add(recommendBox.getId(), fragment);
		// The transaction is the one begun in initData; it is committed once, here.
		fragmentTransaction.commit();
		
		titleText.setText(getString(galleryResource.getStringId("mc_gallery_home_page_recommend")));
		
	}

	@Override
	protected void initData() {
		
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		
	}

	@Override
	protected void initViews() {
		setContentView(galleryResource.getLayoutId("mc_gallery_recommend_activity"));
		backBtn = (Button) findViewById(galleryResource.getViewId("mc_gallery_back_btn"));
		titleText = (TextView) findViewById(galleryResource.getViewId("mc_gallery_title_text"));
		recommendBox = (RelativeLayout) findViewById(galleryResource.getViewId("mc_gallery_recommend_layout"));
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				RecommendActivity.this.finish();
			}
		});

	}

	@Override
	public void imgVisibleChange() {
		
	}

}
