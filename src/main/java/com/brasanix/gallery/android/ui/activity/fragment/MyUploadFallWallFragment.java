package com.brasanix.gallery.android.ui.activity.fragment;

import android.os.Bundle;

import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;

import java.util.List;

/**
 * 我的上传: the waterfall of the images the current user uploaded.
 */
public class MyUploadFallWallFragment extends BaseMyFallWallFragment {

	/**
	 * The same page size the base wall places its detail ads for.
	 */
	private static final int PAGE_SIZE = 30;

	private GalleryService galleryService;

	public static MyUploadFallWallFragment newInstance() {
		MyUploadFallWallFragment fragment = new MyUploadFallWallFragment();
		return fragment;
	}

	public MyUploadFallWallFragment() {
		setTAG("MyUploadFallWallFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		galleryService = new GalleryServiceImpl(getActivity());
	}

	@Override
	protected List<GalleryModel> getCreateData() {
		return getUserImageList();
	}

	@Override
	protected List<GalleryModel> getMoreData() {
		return getUserImageList();
	}

	@Override
	protected List<GalleryModel> getRefreshData() {
		return getUserImageList();
	}

	/**
	 * The base wall keeps the page: 1 on create and refresh, advanced before a "more" load.
	 */
	private List<GalleryModel> getUserImageList() {
		return galleryService.getUserImageList(getPage(), PAGE_SIZE);
	}

}
