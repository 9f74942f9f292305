/*
 * Lists the current user's uploaded images by plugging the upload-list service call, its title
 * text and its ad start position into the shared BaseMyActivity paging screen.
 */
package com.brasanix.gallery.android.ui.activity;

import android.os.Bundle;

import com.brasanix.gallery.android.model.GalleryModel;

import java.util.List;

/**
 * 我的上传
 */
public class MyUploadActivity extends BaseMyActivity {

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
		titleText.setText(galleryResource
				.getStringId("mc_gallery_more_info_my_upload_txt"));
	}

	@Override
	protected List<GalleryModel> getGalleryInfoModels(int page, int pageSize) {
		return galleryService.getUserImageList(
				page, pageSize);
	}

	@Override
	protected int getAdStartPosition() {
		return MY_UPLOAD_POSITION;
	}


}
