/*
 * Fills the shared BaseMyActivity list with the current user's topic list. The comment title is
 * set after base creation, each request passes the given page and page size to the gallery
 * service, and ads start at MY_COMMENT_POSITION.
 */
package com.brasanix.gallery.android.ui.activity;

import android.os.Bundle;

import com.brasanix.gallery.android.model.GalleryModel;

import java.util.List;

public class MyCommentActivity extends BaseMyActivity {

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
				.getStringId("mc_gallery_more_info_my_comment_txt"));
	}

	@Override
	protected List<GalleryModel> getGalleryInfoModels(int page, int pageSize) {
		return galleryService.getUserTopicList(page, pageSize);
	}

	@Override
	protected int getAdStartPosition() {
		return MY_COMMENT_POSITION;
	}

}
