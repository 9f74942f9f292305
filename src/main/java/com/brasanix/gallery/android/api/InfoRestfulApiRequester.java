/*
 * Builds info-board requests the same way as the gallery requester, but every endpoint is appended
 * to INFO_URL, a sub-path under REQUEST_INFO_DOMAIN_URL. Arguments become text in a fresh HashMap
 * per call and are posted with doForumPostRequest, the picture upload going through
 * doForumUploadRequest, and no state is shared between calls.
 */
package com.brasanix.gallery.android.api;

import android.content.Context;

import com.brasanix.gallery.android.constant.BaseRestfulApiConstant;
import com.brasanix.gallery.android.constant.GalleryConstant;

import java.util.HashMap;

/**
 * Info ("micro-blog") requests, all posted under REQUEST_INFO_DOMAIN_URL + "info/". Each returns
 * the server's JSON text (never null).
 */
public class InfoRestfulApiRequester extends BaseRestfulApiRequester implements
		BaseRestfulApiConstant, GalleryConstant {

	/**
	 * Computed once when the class loads, so "list.do" is posted to REQUEST_INFO_DOMAIN_URL +
	 * "info/list.do".
	 */
	private static final String INFO_URL = REQUEST_INFO_DOMAIN_URL + "info/";

	/**
	 * 获取资讯版块列表.
	 */
	public static String getBoardList(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		return doForumPostRequest(INFO_URL + "boardList.do", params, context);
	}

	/**
	 * 获取一个版块的资讯列表.
	 */
	public static String getInfoList(Context context, int boardId, int page, int type, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(REQ_BOARD_ID, boardId + "");
		params.put(PAGE, page + "");
		params.put(REQ_TYPE, type + "");
		params.put(PAGE_SIZE, pageSize + "");
		return doForumPostRequest(INFO_URL + "list.do", params, context);
	}

	/**
	 * 最新资讯.
	 */
	public static String getNewInfoMicroBlogList(Context context, int page, int pageSize) {
		// The five paged lists differ only by endpoint and delegate to doPageRequest, which sends
		// nothing but PAGE and PAGE_SIZE.
		return doPageRequest(context, "newList.do", page, pageSize);
	}

	/**
	 * 最热资讯.
	 */
	public static String getHotInfoList(Context context, int page, int pageSize) {
		return doPageRequest(context, "hotList.do", page, pageSize);
	}

	/**
	 * 我收藏的资讯.
	 */
	public static String getFavorsMicroBlogging(Context context, int page, int pageSize) {
		return doPageRequest(context, "favorsList.do", page, pageSize);
	}

	/**
	 * 我回复过的资讯.
	 */
	public static String getReplayMicroBolgging(Context context, int page, int pageSize) {
		return doPageRequest(context, "replyList.do", page, pageSize);
	}

	/**
	 * 我发布的资讯.
	 */
	public static String getUserInfoListBean(Context context, int page, int pageSize) {
		return doPageRequest(context, "userList.do", page, pageSize);
	}

	/**
	 * 获取资讯详情.
	 */
	public static String getInfo(Context context, int boardId, int topicId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(REQ_BOARD_ID, boardId + "");
		params.put(REQ_TOPIC_ID, topicId + "");
		return doForumPostRequest(INFO_URL + "detail.do", params, context);
	}

	/**
	 * 上传图片文件.
	 */
	public static String uploadImg(Context context, String filePath) {
		HashMap<String, String> params = new HashMap<String, String>();
		return doForumUploadRequest(INFO_URL + "uploadImg.do", params, filePath, context);
	}

	/**
	 * 发布已上传的图片.
	 * @param uploadPath 上传后服务器返回的路径
	 * @param content 内容的JSON数组
	 */
	public static String uploadImgInfo(Context context, int boardId, float ratio, String uploadPath,
			String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(REQ_BOARD_ID, boardId + "");
		// ratio is sent in Java float text form, e.g. 0.75f as "0.75" and 2f as "2.0"; uploadPath
		// is the path a prior uploadImg reply gave back, so that upload comes first.
		params.put(REQ_RATIO, ratio + "");
		params.put(REQ_PIC_PATH, uploadPath);
		params.put(REQ_CONTENT, content);
		return doForumPostRequest(INFO_URL + "publish.do", params, context);
	}

	/**
	 * Same as the gallery helper of that name but rooted at INFO_URL; being private, each
	 * requester class keeps its own copy.
	 */
	private static String doPageRequest(Context context, String path, int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PAGE, page + "");
		params.put(PAGE_SIZE, pageSize + "");
		return doForumPostRequest(INFO_URL + path, params, context);
	}
}
