/*
 * Builds album requests: each endpoint name is appended to REQUEST_MULTIGALLERY_DOMAIN_URL, and
 * the arguments, as text in a fresh HashMap, are posted with doForumPostRequest. The recommended,
 * favourite and replied lists only page, so they go through doPageRequest, while the per-board,
 * per-album and counter calls add their ids by hand.
 */
package com.brasanix.gallery.android.api;

import android.content.Context;

import com.brasanix.gallery.android.constant.BaseRestfulApiConstant;
import com.brasanix.gallery.android.constant.GalleryConstant;

import java.util.HashMap;

/**
 * Multi-picture album requests, all posted under REQUEST_MULTIGALLERY_DOMAIN_URL. Each returns
 * the server's JSON text (never null).
 */
public class MultiGalleryRestfulApiRequester extends BaseRestfulApiRequester implements
		BaseRestfulApiConstant, GalleryConstant {

	/**
	 * 推荐的相册.
	 */
	public static String getRecommendMultiGalleryList(Context context, int page, int pageSize) {
		return doPageRequest(context, "recommendList.do", page, pageSize);
	}

	/**
	 * 一个版块的相册.
	 */
	public static String getMultiGalleryList(Context context, long boardId, int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		// boardId is a long here, unlike the int ids of the single-picture gallery; either way
		// only its decimal text is sent.
		params.put(REQ_BOARD_ID, boardId + "");
		params.put(PAGE, page + "");
		params.put(PAGE_SIZE, pageSize + "");
		return doForumPostRequest(REQUEST_MULTIGALLERY_DOMAIN_URL + "list.do", params, context);
	}

	/**
	 * 相册里的图片.
	 */
	public static String getPictureOfMultiGalleryList(Context context, long boardId, long topicId) {
		HashMap<String, String> params = new HashMap<String, String>();
		// No PAGE or PAGE_SIZE is sent, so one request asks for the album's whole picture list.
		params.put(REQ_BOARD_ID, boardId + "");
		params.put(REQ_TOPIC_ID, topicId + "");
		return doForumPostRequest(REQUEST_MULTIGALLERY_DOMAIN_URL + "pictureList.do", params, context);
	}

	/**
	 * 我收藏的相册.
	 */
	public static String getFavorsMultiGalleryList(Context context, int page, int pageSize) {
		return doPageRequest(context, "favorsList.do", page, pageSize);
	}

	/**
	 * 我回复过的相册.
	 */
	public static String getReplyMultiGalleryList(Context context, int page, int pageSize) {
		return doPageRequest(context, "replyList.do", page, pageSize);
	}

	/**
	 * 相册中一张图片的分享数加1.
	 */
	public static String updateImageShareNum(Context context, long topicId, long imageInfoId) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The picture is named by REQ_IMAGE_INFO_ID together with the album's topic id; unlike the
		// gallery counters, no board id is sent.
		params.put(REQ_TOPIC_ID, topicId + "");
		params.put(REQ_IMAGE_INFO_ID, imageInfoId + "");
		return doForumPostRequest(REQUEST_MULTIGALLERY_DOMAIN_URL + "addShareNum.do", params, context);
	}

	/**
	 * 相册中一张图片的下载数加1.
	 */
	public static String updateImageDownloadNum(Context context, long topicId, long imageInfoId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(REQ_TOPIC_ID, topicId + "");
		params.put(REQ_IMAGE_INFO_ID, imageInfoId + "");
		return doForumPostRequest(REQUEST_MULTIGALLERY_DOMAIN_URL + "addDownloadNum.do", params, context);
	}

	/**
	 * Posts REQUEST_MULTIGALLERY_DOMAIN_URL + path with only the paging pair, e.g. "replyList.do"
	 * with page 1 and pageSize 10.
	 */
	private static String doPageRequest(Context context, String path, int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PAGE, page + "");
		params.put(PAGE_SIZE, pageSize + "");
		return doForumPostRequest(REQUEST_MULTIGALLERY_DOMAIN_URL + path, params, context);
	}
}
