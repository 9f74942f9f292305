/*
 * Shows the current user's favorites in the shared BaseMyActivity list. The title is set after
 * base creation, each page comes from the gallery service's favors list for the given page and
 * page size, and ads start at MY_LOVE_POSITION.
 */
package com.brasanix.gallery.android.ui.activity;

import android.os.Bundle;

import com.brasanix.gallery.android.model.GalleryModel;

import java.util.List;

/**
 * 我的喜欢
 */

public class MyLoveActivity extends BaseMyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initSpecialViews();
	}
	@Override
	protected void initData() {
		
	}
	
    @Override
    protected void initSpecialViews() {
    	titleText.setText(galleryResource.getStringId("mc_gallery_more_info_my_love_txt"));
    }

	@Override
	protected List<GalleryModel> getGalleryInfoModels(int page, int pageSize) {
		return galleryService.getUserFavorsList(page, pageSize);
	}

	@Override
	protected int getAdStartPosition() {
		return MY_LOVE_POSITION;
	}



	
	
}
