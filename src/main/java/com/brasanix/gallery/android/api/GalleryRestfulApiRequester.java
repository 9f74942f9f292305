/*
 * Turns each gallery action into one form POST: the endpoint name is appended to
 * REQUEST_GALLERY_DOMAIN_URL, the arguments go into a fresh HashMap keyed by the REQ_*, PAGE and
 * PAGE_SIZE constants, and both are handed to doForumPostRequest, or to doForumUploadRequest with
 * a local path for the picture upload. Numbers and booleans become text by string concatenation,
 * and string arguments go in unchanged. No field is kept, so calls share no state and each builds
 * its own map. The plain paged personal lists all go through doPageRequest, which sends only PAGE
 * and PAGE_SIZE.
 */
package com.brasanix.gallery.android.api;

import android.content.Context;

import com.brasanix.gallery.android.constant.BaseRestfulApiConstant;
import com.brasanix.gallery.android.constant.GalleryConstant;

import java.util.HashMap;

/**
 * Requests of the picture gallery, all posted under REQUEST_GALLERY_DOMAIN_URL. Each returns the
 * server's JSON text (never null).
 */
public class GalleryRestfulApiRequester extends BaseRestfulApiRequester implements
		BaseRestfulApiConstant, GalleryConstant {

	/**
	 * 获取版块列表.
	 */
	public static String getBoardList(Context context) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "boardList.do";
		// The endpoint takes no arguments, so the map stays empty and only the URL selects the
		// action.
		HashMap<String, String> params = new HashMap<String, String>();
		return doForumPostRequest(url, params, context);
	}

	/**
	 * 获取带图片地址的版块列表.
	 */
	public static String getBoardListWithImgUrl(Context context) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "boardListWithImgUrl.do";
		HashMap<String, String> params = new HashMap<String, String>();
		return doForumPostRequest(url, params, context);
	}

	/**
	 * 获取一个版块的图片列表.
	 * @param type 1 最热, 2 最新
	 */
	public static String getGalleryContentList(Context context, int boardId, int page, int type,
			int pageSize) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "list.do";
		HashMap<String, String> params = new HashMap<String, String>();
		// Ids and paging numbers are sent as decimal text, e.g. boardId 12, page 1, type 2 and
		// pageSize 20 give "12", "1", "2" and "20"; nothing here checks ranges, so zero or
		// negative values reach the server as they are.
		params.put(REQ_BOARD_ID, boardId + "");
		params.put(PAGE, page + "");
		params.put(REQ_TYPE, type + "");
		params.put(PAGE_SIZE, pageSize + "");
		return doForumPostRequest(url, params, context);
	}

	/**
	 * 获取所有版块的图片列表.
	 * @param type 1 最热, 2 最新
	 */
	public static String getGalleryListAll(Context context, int page, int type, int pageSize) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "listAll.do";
		// Differs from getGalleryContentList only by the endpoint and by leaving REQ_BOARD_ID out
		// of the map.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PAGE, page + "");
		params.put(REQ_TYPE, type + "");
		params.put(PAGE_SIZE, pageSize + "");
		return doForumPostRequest(url, params, context);
	}

	/**
	 * 获取单张图片的详细信息.
	 */
	public static String getSingleImageInfo(Context context, int boardId, int topicId) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "imageInfo.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(REQ_BOARD_ID, boardId + "");
		params.put(REQ_TOPIC_ID, topicId + "");
		return doForumPostRequest(url, params, context);
	}

	/**
	 * 上传图片文件.
	 * @param filePath 本地图片路径
	 */
	public static String uploadImg(Context context, String filePath) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "uploadImg.do";
		HashMap<String, String> params = new HashMap<String, String>();
		// The map is empty: the picture is the only payload, given to doForumUploadRequest by
		// path, and nothing here checks that the file exists.
		return doForumUploadRequest(url, params, filePath, context);
	}

	/**
	 * 发布已上传的图片.
	 * @param content 图片信息的JSON数组
	 */
	public static String uploadImgInfo(Context context, int boardId, String title, String content) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "publish.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(REQ_BOARD_ID, boardId + "");
		// title and content go in as given, with no escaping or length check at this level, so
		// content must already be JSON array text.
		params.put(REQ_TITLE, title);
		params.put(REQ_CONTENT, content);
		return doForumPostRequest(url, params, context);
	}

	/**
	 * 获取评论列表.
	 */
	public static String getPosts(Context context, long boardId, long topicId, int page) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "posts.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(REQ_BOARD_ID, boardId + "");
		params.put(REQ_TOPIC_ID, topicId + "");
		params.put(PAGE, page + "");
		return doForumPostRequest(url, params, context);
	}

	/**
	 * 获取评论列表, 最新的在前.
	 */
	public static String getPostsByDesc(Context context, long boardId, long topicId, int page,
			int pageSize) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "postsByDesc.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(REQ_BOARD_ID, boardId + "");
		params.put(REQ_TOPIC_ID, topicId + "");
		params.put(PAGE, page + "");
		// Besides the endpoint, this differs from getPosts only by adding PAGE_SIZE; getPosts
		// sends no page size at all.
		params.put(PAGE_SIZE, pageSize + "");
		return doForumPostRequest(url, params, context);
	}

	/**
	 * 评论图片或回复一条评论.
	 * @param rContent 内容的JSON数组
	 * @param toReplyId 被回复的评论id, -1 表示直接评论
	 * @param isQuote 是否引用被回复的评论
	 */
	public static String replyTopic(Context context, long boardId, long topicId, String rContent,
			String rTitle, long toReplyId, boolean isQuote) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "reply.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(REQ_BOARD_ID, boardId + "");
		params.put(REQ_TOPIC_ID, topicId + "");
		params.put(REQ_RCONTENT, rContent);
		params.put(REQ_RTITLE, rTitle);
		// A direct comment sends toReplyId -1 as the text "-1", and isQuote becomes "true" or
		// "false".
		params.put(REQ_TO_REPLYID, toReplyId + "");
		params.put(REQ_IS_QUOTE, isQuote + "");
		return doForumPostRequest(url, params, context);
	}

	/**
	 * 我上传的图片.
	 */
	public static String getUserImageList(Context context, int page, int pageSize) {
		// The four personal lists differ only by endpoint, so each delegates to doPageRequest; no
		// user id is among the parameters sent.
		return doPageRequest(context, "userImageList.do", page, pageSize);
	}

	/**
	 * 我收藏的图片.
	 */
	public static String getUserFavorsList(Context context, int page, int pageSize) {
		return doPageRequest(context, "userFavorsList.do", page, pageSize);
	}

	/**
	 * 我评论过的图片.
	 */
	public static String getUserTopicList(Context context, int page, int pageSize) {
		return doPageRequest(context, "userTopicList.do", page, pageSize);
	}

	/**
	 * 回复提醒列表.
	 */
	public static String getUserPostsNoticeList(Context context, int page, int pageSize) {
		return doPageRequest(context, "postsNoticeList.do", page, pageSize);
	}

	/**
	 * 图片下载数加1.
	 */
	public static String addDownloadNum(Context context, int boardId, int topicId) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "addDownloadNum.do";
		HashMap<String, String> params = new HashMap<String, String>();
		// Each call sends one request, so calling twice for one download sends the counter request
		// twice; nothing here guards against that.
		params.put(REQ_BOARD_ID, boardId + "");
		params.put(REQ_TOPIC_ID, topicId + "");
		return doForumPostRequest(url, params, context);
	}

	/**
	 * 图片分享数加1.
	 */
	public static String addShareNum(Context context, int boardId, int topicId) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "addShareNum.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(REQ_BOARD_ID, boardId + "");
		params.put(REQ_TOPIC_ID, topicId + "");
		return doForumPostRequest(url, params, context);
	}

	/**
	 * 将回复提醒设为已读.
	 * @param remindIds 以逗号分隔的提醒id
	 */
	public static String updatePostNoticeRead(Context context, String remindIds) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "updatePostsNoticeRead.do";
		HashMap<String, String> params = new HashMap<String, String>();
		// The ids go in as one unchanged string such as "3,7,9"; they are not split or checked
		// here.
		params.put(REQ_REPLY_REMIND_IDS, remindIds);
		return doForumPostRequest(url, params, context);
	}

	/**
	 * 收藏图片.
	 */
	public static String addFavoriteTopic(Context context, long topicId, long boardId) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "addFavorite.do";
		HashMap<String, String> params = new HashMap<String, String>();
		// Both favourite methods take topicId before boardId, the reverse of the other methods;
		// the map keys, not the argument order, decide what is sent.
		params.put(REQ_TOPIC_ID, topicId + "");
		params.put(REQ_BOARD_ID, boardId + "");
		return doForumPostRequest(url, params, context);
	}

	/**
	 * 取消收藏.
	 */
	public static String delFavoriteTopic(Context context, long topicId, long boardId) {
		String url = REQUEST_GALLERY_DOMAIN_URL + "delFavorite.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(REQ_TOPIC_ID, topicId + "");
		params.put(REQ_BOARD_ID, boardId + "");
		return doForumPostRequest(url, params, context);
	}

	/**
	 * Shared by the personal lists: path "userFavorsList.do" with page 2 and pageSize 30 posts
	 * REQUEST_GALLERY_DOMAIN_URL + "userFavorsList.do" with PAGE "2" and PAGE_SIZE "30".
	 */
	private static String doPageRequest(Context context, String path, int page, int pageSize) {
		String url = REQUEST_GALLERY_DOMAIN_URL + path;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PAGE, page + "");
		params.put(PAGE_SIZE, pageSize + "");
		return doForumPostRequest(url, params, context);
	}
}
