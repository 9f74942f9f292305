/*
 * Static parsers that turn user API replies into UserInfoModel objects, lists, paths or booleans.
 * Every parser builds a JSONObject and checks rs first; the single-user parsers share
 * parseLoginInfo or parseUser, both of which fill the common fields through fillUser, while the
 * yes-or-no replies share parseRS. No state is kept between calls.
 */
package com.brasanix.gallery.android.service.impl.helper;

import com.brasanix.gallery.android.constant.BaseRestfulApiConstant;
import com.brasanix.gallery.android.constant.GalleryConstant;
import com.brasanix.gallery.android.constant.UserConstant;
import com.brasanix.gallery.android.model.UserInfoModel;
import com.brasanix.gallery.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsers for the user replies. The model parsers return null when the reply fails to
 * parse or its "rs" is 0, so the service then reads the error code with BaseJsonHelper.
 */
public class UserServiceImplHelper implements UserConstant {

	private static String TAG = "UserServiceImplHelper";

	/**
	 * 注册: 返回带 uid/token/secret 的用户.
	 */
	public static UserInfoModel parseRegUserJson(String jsonStr) {
		// Registration shares parseLoginInfo with login, so both replies must use the same session
		// keys.
		return parseLoginInfo(jsonStr);
	}

	/**
	 * 开放平台注册: 返回带 uid/token/secret 的用户.
	 */
	public static UserInfoModel parseRegUserByOpenPlatform(String jsonStr) {
		return parseLoginInfo(jsonStr);
	}

	/**
	 * 登录: 返回带 uid/token/secret 的用户.
	 */
	public static UserInfoModel parseLoginUserJson(String jsonStr) {
		return parseLoginInfo(jsonStr);
	}

	/**
	 * 开放平台返回的用户信息: 带 uid/token/secret 的用户.
	 */
	public static UserInfoModel parseOpenplatformUserInfo(String jsonStr) {
		return parseLoginInfo(jsonStr);
	}

	/**
	 * 指定用户的资料.
	 */
	public static UserInfoModel parseGetUserInfoJson(String jsonStr) {
		// parseUser skips the session fields, so forumId stays 0 and uat and uas stay null on this
		// result.
		return parseUser(jsonStr);
	}

	/**
	 * 当前登录用户的资料.
	 */
	public static UserInfoModel parseGetUserJson(String jsonStr) {
		return parseUser(jsonStr);
	}

	public static boolean parseChangePwdJson(String jsonStr) {
		// parseRS gives false both for rs 0 and for an unparsable reply, so the caller cannot tell
		// them apart from this value alone.
		return parseRS(jsonStr);
	}

	public static boolean parseUpdateUserJson(String jsonStr) {
		return parseRS(jsonStr);
	}

	public static boolean parseLogoutJson(String jsonStr) {
		return parseRS(jsonStr);
	}

	/**
	 * 上传头像.
	 * @return 服务器保存的头像路径, 失败时为null
	 */
	public static String parseUploadIconJson(String jsonStr) {
		try {
			JSONObject jsonRoot = new JSONObject(jsonStr);
			// A failure returns null, but a success without the path key returns an empty string
			// from optString.
			if (jsonRoot.optInt(BaseRestfulApiConstant.RS) == 0) {
				return null;
			}
			return jsonRoot.optString(USER_ICON_PATH);
		} catch (JSONException e) {
			MCLogUtil.e(TAG, "parseUploadIconJson JSONException");
			return null;
		}
	}

	/**
	 * 好友列表. 第一个元素带 totalNum 和 hasNext.
	 * @return 失败时为null
	 */
	public static List<UserInfoModel> parseUserFriendListJson(String jsonStr, int page, int pageSize) {
		// The list is created before parsing, so a valid reply with an empty array returns an
		// empty list, not null.
		List<UserInfoModel> userList = new ArrayList<UserInfoModel>();
		try {
			JSONObject jsonRoot = new JSONObject(jsonStr);
			if (jsonRoot.optInt(BaseRestfulApiConstant.RS) == 0) {
				return null;
			}
			int totalNum = jsonRoot.optInt(GalleryConstant.RES_TOTAL_NUM);
			String iconUrl = jsonRoot.optString(USER_GET_ICON_URL);
			JSONArray jsonArr = jsonRoot.optJSONArray(LIST);
			int len = jsonArr.length();
			for (int i = 0; i < len; i++) {
				UserInfoModel userInfoModel = new UserInfoModel();
				fillUser(userInfoModel, jsonArr.optJSONObject(i), iconUrl);
				// Every element carries the requested page, while the totals go only on the first.
				userInfoModel.setPage(page);
				userList.add(userInfoModel);
			}
			if (userList.size() > 0) {
				userList.get(0).setTotalNum(totalNum);
				// Example: totalNum 45 with pageSize 20 gives hasNext true on page 2 because 45 >
				// 40, and false on page 3 because 45 is not above 60.
				userList.get(0).setHasNext(totalNum > page * pageSize);
			}
		} catch (JSONException e) {
			MCLogUtil.e(TAG, "parseUserFriendListJson JSONException");
			return null;
		}
		return userList;
	}

	/**
	 * Reads the session (uid, token, secret, fid) and any user fields sent with it.
	 */
	private static UserInfoModel parseLoginInfo(String jsonStr) {
		try {
			JSONObject jsonRoot = new JSONObject(jsonStr);
			if (jsonRoot.optInt(BaseRestfulApiConstant.RS) == 0) {
				return null;
			}
			UserInfoModel userInfoModel = new UserInfoModel();
			// The icon base address is read from the root object, the same object that holds the
			// session fields.
			fillUser(userInfoModel, jsonRoot, jsonRoot.optString(USER_GET_ICON_URL));
			userInfoModel.setForumId(jsonRoot.optInt(FORUM_ID));
			// The null fallback keeps a missing token or secret as null rather than an empty
			// string.
			userInfoModel.setUat(jsonRoot.optString(USER_ACCESS_TOKEN, null));
			userInfoModel.setUas(jsonRoot.optString(USER_ACCESS_SECERT, null));
			return userInfoModel;
		} catch (JSONException e) {
			MCLogUtil.e(TAG, "parseLoginInfo JSONException");
			return null;
		}
	}

	private static UserInfoModel parseUser(String jsonStr) {
		try {
			JSONObject jsonRoot = new JSONObject(jsonStr);
			if (jsonRoot.optInt(BaseRestfulApiConstant.RS) == 0) {
				return null;
			}
			UserInfoModel userInfoModel = new UserInfoModel();
			fillUser(userInfoModel, jsonRoot, jsonRoot.optString(USER_GET_ICON_URL));
			return userInfoModel;
		} catch (JSONException e) {
			MCLogUtil.e(TAG, "parseUser JSONException");
			return null;
		}
	}

	/**
	 * The icon is made absolute as icon_url + icon; an empty icon stays "".
	 */
	private static void fillUser(UserInfoModel userInfoModel, JSONObject jsonObject, String iconUrl) {
		// Missing keys fall back to the optLong, optInt and optString defaults, 0 or an empty
		// string, so a partial reply still yields a model.
		userInfoModel.setUserId(jsonObject.optLong(USER_ID));
		userInfoModel.setEmail(jsonObject.optString(USER_GET_EMAIL));
		userInfoModel.setNickname(jsonObject.optString(USER_GET_NAME));
		userInfoModel.setGender(jsonObject.optInt(USER_GET_GENDER));
		String icon = jsonObject.optString(USER_GET_ICON);
		// Example: icon "a.png" with iconUrl "img/" becomes "img/a.png"; a missing icon stays
		// empty, and a missing base leaves the path as sent.
		userInfoModel.setIcon(icon.length() == 0 ? icon : iconUrl + icon);
		userInfoModel.setSignature(jsonObject.optString(USER_SIGNATRUE));
		userInfoModel.setCredits(jsonObject.optInt(CREDITS));
	}

	private static boolean parseRS(String jsonStr) {
		try {
			JSONObject jsonRoot = new JSONObject(jsonStr);
			// Any nonzero rs, negatives included, counts as success.
			return jsonRoot.optInt(BaseRestfulApiConstant.RS) != 0;
		} catch (JSONException e) {
			return false;
		}
	}
}
