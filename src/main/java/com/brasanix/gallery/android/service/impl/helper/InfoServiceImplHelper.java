/*
 * Turns server JSON responses into gallery model objects and builds the JSON body that describes
 * an upload. Every parser except parseInfo reads the "rs" status first and returns null when it is
 * 0 or missing. Malformed text gives null, or false for the success check. Relative paths in a
 * response are joined to a base URL read from the same response. createUploadInfoJson writes typed
 * "content" entries, type 0 for text and type 1 for a path, which is the shape parseInfo reads
 * back.
 */
package com.brasanix.gallery.android.service.impl.helper;

import com.brasanix.gallery.android.constant.GalleryConstant;
import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.model.ImageInfoModel;
import com.brasanix.gallery.android.model.ImageUploadInfoModel;
import com.brasanix.gallery.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoServiceImplHelper implements GalleryConstant {
	private static String TAG = "InfoServiceImplHelper";

	/**
	 * Reads only the board_list of the first element of "list". An absent or empty "list" gives an
	 * empty list rather than null. Each URL is img_url plus pic_path, so img_url "img/" and
	 * pic_path "a.jpg" give "img/a.jpg". A missing img_url leaves just the path.
	 */
	public static ArrayList<CategoryModel> parseBoardList(String jsonString) {
		ArrayList<CategoryModel> categoryModels = new ArrayList<CategoryModel>();
		try {
			JSONObject jsonRoot = new JSONObject(jsonString);
			int rs = jsonRoot.optInt("rs");
			if (rs == 0) {
				return null;
			}

			String baseUrl = jsonRoot.optString("img_url");
			JSONArray arr = jsonRoot.optJSONArray("list");
			if (arr == null || arr.length() == 0) {
				return categoryModels;
			}
			JSONObject firstEntry = arr.optJSONObject(0);
			JSONArray josnBoardList = firstEntry.optJSONArray("board_list");
			int len = josnBoardList.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObject = (JSONObject) josnBoardList.opt(i);
				CategoryModel categoryModel = new CategoryModel();
				categoryModel.setBoardId(jsonObject.optInt("board_id"));
				categoryModel.setBoardName(jsonObject.optString("board_name"));
				// Permission falls back to 0 when the board entry omits it.
				categoryModel.setBoardPermission(jsonObject.optInt("board_permission", 0));
				categoryModel.setUrl(baseUrl + jsonObject.optString("pic_path"));
				categoryModels.add(categoryModel);
			}
		} catch (JSONException e) {
			return null;
		}
		return categoryModels;
	}

	/**
	 * Uses the same status handling as parseBoardList, but every element of "list" becomes one
	 * model, and a missing "list" gives an empty list.
	 */
	public static List<GalleryModel> parseInfoList(String jsonString) {
		List<GalleryModel> galleryModels = new ArrayList<GalleryModel>();
		try {
			JSONObject jsonRoot = new JSONObject(jsonString);
			int rs = jsonRoot.optInt("rs");
			if (rs == 0) {
				return null;
			}
			int totalNum = jsonRoot.optInt("total_num");
			String baseurl = jsonRoot.optString("baseurl");
			JSONArray jsonArr = jsonRoot.optJSONArray("list");
			int len = jsonArr == null ? 0 : jsonArr.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObject = jsonArr.optJSONObject(i);
				GalleryModel galleryModel = new GalleryModel();
				// A missing ratio falls back to 1.0 instead of optDouble's NaN default.
				galleryModel.setRatio((float) jsonObject.optDouble("ratio", 1.00));
				galleryModel.setTitle(jsonObject.optString("title"));
				galleryModel.setTopicId(jsonObject.optInt("topic_id"));
				galleryModel.setUrl(baseurl + jsonObject.optString("image_url"));
				galleryModel.setOriginalUrl(baseurl
						+ jsonObject.optString("max_pic_path"));
				galleryModel.setBoardId(jsonObject.optInt("board_id"));
				galleryModels.add(galleryModel);
			}
			// The total count is stored only on the first model, so callers must read it from
			// index 0. An empty page carries no total.
			if (galleryModels.size() != 0) {
				galleryModels.get(0).setTotalNum(totalNum);
			}
		} catch (JSONException e) {
			return null;
		}
		return galleryModels;
	}

	/**
	 * There is no rs check here, and the catch takes any Exception. A missing "content" array or a
	 * non-object entry therefore yields null rather than a partly filled model.
	 */
	public static ImageInfoModel parseInfo(String jsonString) {
		ImageInfoModel imageInfoModel = new ImageInfoModel();
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			imageInfoModel.setBoardId(jsonObj.optInt("board_id"));
			imageInfoModel.setCreateTime(jsonObj.optLong("create_time"));
			imageInfoModel.setFavorNum(jsonObj.optInt("favor_num"));
			imageInfoModel.setTopicId(jsonObj.optInt("topic_id"));
			imageInfoModel.setReplies(jsonObj.optInt("replies"));
			imageInfoModel.setShareNum(jsonObj.optInt("share_num"));
			imageInfoModel.setSourceName(jsonObj.optString("source_name"));
			imageInfoModel.setTitle(jsonObj.optString("title"));
			imageInfoModel.setDownloadNum(jsonObj.optInt("download_num"));
			// Any nonzero is_favors counts as favoured. A missing value reads as 0 and so gives
			// false.
			if (jsonObj.optInt("is_favors") == 0) {
				imageInfoModel.setFavors(false);
			} else {
				imageInfoModel.setFavors(true);
			}

			JSONArray jsonArray = jsonObj.optJSONArray("content");
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject jobj = jsonArray.optJSONObject(i);
				int type = jobj.optInt("type");
				// the first description and the first url found win
				switch (type) {
				// A type 2 entry holds a nested object whose text and original_pic can fill both
				// fields. original_pic is used as is, without baseurl.
				case 2:
					JSONObject weiboJson = jobj.optJSONObject("infor");
					if (imageInfoModel.getDescription() == null || "".equals(imageInfoModel.getDescription())) {
						imageInfoModel.setDescription(weiboJson.optString("text"));
					}
					if (imageInfoModel.getUrl() == null || "".equals(imageInfoModel.getUrl())) {
						imageInfoModel.setUrl(weiboJson.optString("original_pic"));
					}
					break;
				// A type 0 entry holds the description directly as a string.
				case 0:
					if (imageInfoModel.getDescription() == null || "".equals(imageInfoModel.getDescription())) {
						imageInfoModel.setDescription(jobj.optString("infor"));
					}
					break;
				// A type 1 entry holds a relative path joined to the root baseurl. Because the
				// checks treat "" like null, an empty value does not block a later entry, and
				// types other than 0 to 2 are skipped.
				case 1:
					if (imageInfoModel.getUrl() == null || "".equals(imageInfoModel.getUrl())) {
						imageInfoModel.setUrl(jsonObj.optString("baseurl") + jobj.optString("infor"));
					}
					break;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return imageInfoModel;
	}

	/**
	 * Returns null when rs is 0 or on any exception. A missing ratio comes back from optDouble as
	 * NaN and stays NaN after the float cast.
	 */
	public static ImageUploadInfoModel parseImageUploadInfoModel(
			String jsonString) {
		ImageUploadInfoModel imageUploadInfoModel = null;
		try {
			MCLogUtil.e(TAG, "parseImageUploadInfoModel" + jsonString);
			JSONObject jsonRoot = new JSONObject(jsonString);
			int rs = jsonRoot.optInt("rs");
			if (rs == 0) {
				return null;
			}
			imageUploadInfoModel = new ImageUploadInfoModel();
			imageUploadInfoModel.setSize(jsonRoot.optInt("file_size"));
			imageUploadInfoModel.setUploadPath(jsonRoot.optString("save_url"));
			imageUploadInfoModel.setRatio((float) jsonRoot.optDouble("ratio"));
		} catch (Exception e) {
			MCLogUtil.e(TAG, "parseImageUploadInfoModel Exception");
			return null;
		}
		return imageUploadInfoModel;
	}

	/**
	 * A null description or path is written as "". The type values are the strings "0" and "1",
	 * which optInt on the reading side converts back to numbers. Returns "" if building fails.
	 */
	public static String createUploadInfoJson(
			ImageUploadInfoModel imageUploadInfoModel) {
		JSONArray jsonRoot = new JSONArray();
		String json = "";
		try {
			JSONObject jsonObj1 = new JSONObject();
			jsonObj1.put(
					"infor",
					imageUploadInfoModel.getDescription() == null ? ""
							: imageUploadInfoModel.getDescription());
			jsonObj1.put("type", "0");
			JSONObject jsonObj2 = new JSONObject();
			jsonObj2.put(
					"infor",
					imageUploadInfoModel.getUploadPath() == null ? ""
							: imageUploadInfoModel.getUploadPath());
			jsonObj2.put("type", "1");
			jsonRoot.put(jsonObj1);
			jsonRoot.put(jsonObj2);
			MCLogUtil.i("createUploadInfoJson", jsonRoot.toString());
			json = jsonRoot.toString();
		} catch (Exception e) {
			return "";
		}
		return json;
	}

	/**
	 * Returns true only for parseable text whose rs is present and nonzero.
	 */
	public static boolean parseSuccessModel(String jsonString) {
		boolean success = false;
		try {
			JSONObject jsonRoot = new JSONObject(jsonString);
			int rs = jsonRoot.optInt("rs");
			if (rs != 0) {
				success = true;
			}
		} catch (JSONException e) {
		}
		return success;
	}
}
