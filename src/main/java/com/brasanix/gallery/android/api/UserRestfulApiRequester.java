/*
 * Builds account and profile requests: each endpoint name is appended to USER_URL, and the
 * arguments, in a fresh HashMap keyed by the UserConstant names, are posted with
 * doForumPostRequest, while the avatar goes through doForumUploadRequest. Passwords pass through
 * unchanged, so any hashing must happen before the call. getUser, logout and update name no user
 * id at all, unlike getUserInfo, follow, unfollow and friendList.
 */
package com.brasanix.gallery.android.api;

import android.content.Context;

import com.brasanix.gallery.android.constant.BaseRestfulApiConstant;
import com.brasanix.gallery.android.constant.UserConstant;

import java.util.HashMap;

/**
 * User requests, all posted under REQUEST_FORUM_DOMAIN_URL + "user/", next to user/heart.do.
 * Each returns the server's JSON text (never null).
 */
public class UserRestfulApiRequester extends BaseRestfulApiRequester implements
		BaseRestfulApiConstant, UserConstant {

	/**
	 * Computed once at class load, so "login.do" is posted to REQUEST_FORUM_DOMAIN_URL +
	 * "user/login.do".
	 */
	private static final String USER_URL = REQUEST_FORUM_DOMAIN_URL + "user/";

	/**
	 * 注册.
	 * @param password MD5后的密码
	 */
	public static String regUser(Context context, String email, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(USER_EMAIL, email);
		// The password is put in as given; neither regUser nor loginUser hashes it, so callers
		// must pass the already-hashed text the javadoc asks for.
		params.put(USER_PASSWORD, password);
		return doForumPostRequest(USER_URL + "register.do", params, context);
	}

	/**
	 * 通过开放平台注册.
	 */
	public static String regUserByOpenPlatform(Context context, String email, String icon,
			String password, int gender, String nickName, long platformId, String platformUserId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(USER_EMAIL, email);
		params.put(USER_ICON, icon);
		params.put(USER_PASSWORD, password);
		// gender and platformId become decimal text, while the string arguments, icon and
		// platformUserId included, go in unchanged.
		params.put(USER_GENDER, gender + "");
		params.put(USER_NICKNAME, nickName);
		params.put(PLATFORM_ID, platformId + "");
		params.put(PLATFORM_USER_ID, platformUserId);
		return doForumPostRequest(USER_URL + "registerByOpenPlatform.do", params, context);
	}

	/**
	 * 登录.
	 * @param password MD5后的密码
	 */
	public static String loginUser(Context context, String email, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(USER_EMAIL, email);
		params.put(USER_PASSWORD, password);
		return doForumPostRequest(USER_URL + "login.do", params, context);
	}

	/**
	 * 修改密码.
	 */
	public static String changeUserPwd(Context context, String oldPassword, String newPassword) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(USER_OLDPASSWORD, oldPassword);
		params.put(USER_NEWPASSWORD, newPassword);
		return doForumPostRequest(USER_URL + "changePwd.do", params, context);
	}

	/**
	 * 上传头像.
	 * @param filePath 本地图片路径
	 */
	public static String uploadIcon(Context context, String filePath) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the file path is given; the map is empty and the upload helper carries the picture.
		return doForumUploadRequest(USER_URL + "uploadIcon.do", params, filePath, context);
	}

	/**
	 * 更新当前用户的资料.
	 */
	public static String updateUser(Context context, String nickName, String icon, int gender,
			String signature) {
		// All four fields are always put in the map, so each update carries the caller's value for
		// every field, unchanged ones included.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(USER_NICKNAME, nickName);
		params.put(USER_ICON, icon);
		params.put(USER_GENDER, gender + "");
		params.put(USER_SIGNATRUE, signature);
		return doForumPostRequest(USER_URL + "update.do", params, context);
	}

	/**
	 * 获取指定用户的资料.
	 */
	public static String getUserInfo(Context context, long userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(USER_INFO_ID, userId + "");
		return doForumPostRequest(USER_URL + "userInfo.do", params, context);
	}

	/**
	 * 关注用户.
	 */
	public static String followUser(Context context, long userId, long followId) {
		HashMap<String, String> params = new HashMap<String, String>();
		// follow and unfollow send the same two ids, USER_INFO_ID and FOLLOW_ID, and differ only
		// by endpoint.
		params.put(USER_INFO_ID, userId + "");
		params.put(FOLLOW_ID, followId + "");
		return doForumPostRequest(USER_URL + "follow.do", params, context);
	}

	/**
	 * 取消关注.
	 */
	public static String unfollowUser(Context context, long userId, long followId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(USER_INFO_ID, userId + "");
		params.put(FOLLOW_ID, followId + "");
		return doForumPostRequest(USER_URL + "unfollow.do", params, context);
	}

	/**
	 * 获取当前登录用户的资料.
	 */
	public static String getUser(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		return doForumPostRequest(USER_URL + "getUser.do", params, context);
	}

	/**
	 * 退出登录.
	 */
	public static String logout(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		return doForumPostRequest(USER_URL + "logout.do", params, context);
	}

	/**
	 * 获取用户的好友列表.
	 */
	public static String getUserFriendList(Context context, long userId, int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Names the user whose friends are listed, plus the paging pair, e.g. userId 42, page 1,
		// pageSize 20.
		params.put(USER_INFO_ID, userId + "");
		params.put(PAGE, page + "");
		params.put(PAGE_SIZE, pageSize + "");
		return doForumPostRequest(USER_URL + "friendList.do", params, context);
	}
}
