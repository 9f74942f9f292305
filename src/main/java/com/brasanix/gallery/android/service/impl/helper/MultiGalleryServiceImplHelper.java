/*
 * Parses server responses that list multi-picture galleries, and the picture detail of one
 * gallery, into model objects. Each parser checks the "rs" status first and returns null when it
 * is 0 or missing, or when the text is not valid JSON. A missing "list" gives an empty result
 * instead. Gallery and picture URLs are the response's baseurl joined to each entry's relative
 * url. The favourite and reply listings reuse the recommended-list parser, so they expect the same
 * layout.
 */
package com.brasanix.gallery.android.service.impl.helper;

import com.brasanix.gallery.android.constant.GalleryConstant;
import com.brasanix.gallery.android.model.MultiGalleryModel;
import com.brasanix.gallery.android.model.MultiPicModel;
import com.brasanix.gallery.android.model.MultiPicSingleModel;
import com.brasanix.gallery.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiGalleryServiceImplHelper implements GalleryConstant {

	private static String TAG = "MultiGalleryServiceImplHelper";

	/**
	 * The board id is read once from the root and copied into every gallery, so one response
	 * covers a single board. For example, a root board_id of 7 gives each item board 7.
	 */
	public static List<MultiGalleryModel> parseMultiGalleryList(
			String jsonString) {
		List<MultiGalleryModel> multiGalleryModels = new ArrayList<MultiGalleryModel>();

		try {
			JSONObject jsonRoot = new JSONObject(jsonString);

			int rs = jsonRoot.optInt("rs");

			if (rs == 0) {
				return null;
			}

			int totalNum = jsonRoot.optInt("total_num");

			long boardId = jsonRoot.optLong("board_id");

			String baseurl = jsonRoot.optString("baseurl");

			MCLogUtil.e(TAG, "jsonArr size" + baseurl);

			JSONArray jsonArr = jsonRoot.optJSONArray("list");

			int len = jsonArr == null ? 0 : jsonArr.length();

			for (int i = 0; i < len; i++) {

				JSONObject jsonObject = jsonArr.optJSONObject(i);

				MultiGalleryModel multiGalleryModel = new MultiGalleryModel();

				multiGalleryModel.setTitle(jsonObject.optString("title"));
				multiGalleryModel.setTopicId(jsonObject.optLong("topic_id"));
				multiGalleryModel.setUrl(baseurl
						+ jsonObject.optString("url"));
				multiGalleryModel.setBoardId(boardId);
				multiGalleryModels.add(multiGalleryModel);
			}

			// The total count goes only on the first gallery, so callers must read it from index
			// 0.
			if (multiGalleryModels.size() != 0) {
				MCLogUtil.i(TAG, "totalNum-->" + totalNum);
				multiGalleryModels.get(0).setTotalNum(totalNum);
			}

		} catch (JSONException e) {
			MCLogUtil.i(TAG, "JSONException");
			return null;

		}

		return multiGalleryModels;
	}

	/**
	 * Differs from parseMultiGalleryList only in reading board_id from each entry, so one response
	 * can mix boards.
	 */
	public static List<MultiGalleryModel> parseRecommendMultiGalleryList(
			String jsonString) {
		List<MultiGalleryModel> multiGalleryModels = new ArrayList<MultiGalleryModel>();

		try {
			JSONObject jsonRoot = new JSONObject(jsonString);

			int rs = jsonRoot.optInt("rs");

			if (rs == 0) {
				return null;
			}

			int totalNum = jsonRoot.optInt("total_num");

			String baseurl = jsonRoot.optString("baseurl");

			MCLogUtil.e(TAG, "jsonArr size" + baseurl);

			JSONArray jsonArr = jsonRoot.optJSONArray("list");

			int len = jsonArr == null ? 0 : jsonArr.length();

			for (int i = 0; i < len; i++) {

				JSONObject jsonObject = jsonArr.optJSONObject(i);

				MultiGalleryModel multiGalleryModel = new MultiGalleryModel();

				multiGalleryModel.setTitle(jsonObject.optString("title"));
				multiGalleryModel.setTopicId(jsonObject.optLong("topic_id"));
				multiGalleryModel.setUrl(baseurl
						+ jsonObject.optString("url"));
				long boardId = jsonObject.optLong("board_id");
				multiGalleryModel.setBoardId(boardId);

				multiGalleryModels.add(multiGalleryModel);
			}

			if (multiGalleryModels.size() != 0) {
				MCLogUtil.i(TAG, "totalNum-->" + totalNum);
				multiGalleryModels.get(0).setTotalNum(totalNum);
			}

		} catch (JSONException e) {
			MCLogUtil.i(TAG, "JSONException");
			return null;
		}

		return multiGalleryModels;
	}

	/**
	 * The topicId comes from the caller, not from the response, and is stamped on each picture
	 * together with the root board_id. The model is built before the status check but is dropped
	 * when rs is 0.
	 */
	public static MultiPicModel parsePictureOfMultiGalleryList(
			String jsonString, long topicId) {

		MultiPicModel multiPicMultiModel = null;

		try {
			JSONObject jsonRoot = new JSONObject(jsonString);

			multiPicMultiModel = new MultiPicModel();

			int rs = jsonRoot.optInt("rs");

			if (rs == 0) {
				return null;
			}

			String baseUrl = jsonRoot.optString("baseurl");
			// The counters default to 0 and is_favorites to false when absent. optBoolean also
			// accepts the string "true".
			int shareNum = jsonRoot.optInt("share_num", 0);
			long boardId = jsonRoot.optLong("board_id");
			int favorsNum = jsonRoot.optInt("favors_num", 0);
			boolean isFavourites = jsonRoot.optBoolean("is_favorites", false);
			int replies = jsonRoot.optInt("replies", 0);
			String title = jsonRoot.optString("title");

			multiPicMultiModel.setBaseUrl(baseUrl);
			multiPicMultiModel.setShareNum(shareNum);
			multiPicMultiModel.setBoardId(boardId);
			multiPicMultiModel.setFavorsNum(favorsNum);
			multiPicMultiModel.setFavourites(isFavourites);
			multiPicMultiModel.setTitle(title);
			multiPicMultiModel.setReplies(replies);

			JSONArray jsonArr = jsonRoot.optJSONArray("list");

			List<MultiPicSingleModel> multiPicSingleModels = new ArrayList<MultiPicSingleModel>();

			int len = jsonArr == null ? 0 : jsonArr.length();

			for (int i = 0; i < len; i++) {

				JSONObject jsonObject = jsonArr.optJSONObject(i);

				MultiPicSingleModel multiPicSingleModel = new MultiPicSingleModel();

				multiPicSingleModel.setBoardId(boardId);
				multiPicSingleModel.setTopicId(topicId);

				multiPicSingleModel.setDescription(jsonObject
						.optString("description"));

				multiPicSingleModel.setDownloadNum(jsonObject
						.optInt("download_num"));

				multiPicSingleModel.setImageInfoId(jsonObject
						.optLong("image_info_id"));
				// A missing ratio becomes NaN, the optDouble default.
				multiPicSingleModel.setRatio(jsonObject.optDouble("ratio"));
				multiPicSingleModel.setShareNum(jsonObject.optInt("share_num"));
				multiPicSingleModel.setUrl(baseUrl
						+ jsonObject.optString("url"));
				multiPicSingleModel.setUserNickName(jsonObject
						.optString("user_nick_name"));

				multiPicSingleModels.add(multiPicSingleModel);
			}

			// When "list" is absent, an empty list is attached rather than null.
			multiPicMultiModel.setMultiPicSingleModels(multiPicSingleModels);

		} catch (JSONException e) {
			MCLogUtil.i(TAG, "JSONException");
			return null;
		}

		return multiPicMultiModel;
	}

	/**
	 * Favourites are read with the recommended layout, which has a board_id on each entry.
	 */
	public static List<MultiGalleryModel> parseFavorsMultiGalleryList(
			String jsonString) {
		return parseRecommendMultiGalleryList(jsonString);
	}

	/**
	 * Replies are read with the recommended layout as well, including the total count on the first
	 * item.
	 */
	public static List<MultiGalleryModel> parseReplyMultiGalleryList(
			String jsonString) {

		return parseRecommendMultiGalleryList(jsonString);
	}

	/**
	 * Returns true only for a parseable response whose rs is nonzero. A missing rs reads as 0 and
	 * so gives false.
	 */
	public static boolean parseSuccess(String jsonString) {
		boolean success = false;

		try {
			JSONObject jsonRoot = new JSONObject(jsonString);
			int rs = jsonRoot.optInt("rs");
			if (rs == 0) {
				success = false;
			} else {
				success = true;
			}
		} catch (JSONException e) {
			return success;
		}
		return success;
	}
}
