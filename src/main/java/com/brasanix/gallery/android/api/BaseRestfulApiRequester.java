/*
 * Sends gallery API requests after stamping the stored session keys and the fixed client
 * parameters into the caller's map. Both request methods run addCommonParams first, then hand the
 * same map to HttpClientUtil.
 */
package com.brasanix.gallery.android.api;

import android.content.Context;

import com.brasanix.gallery.android.api.util.HttpClientUtil;
import com.brasanix.gallery.android.constant.BaseRestfulApiConstant;
import com.brasanix.gallery.android.db.SharedPreferencesDB;

import java.util.HashMap;

/**
 * Adds the session and the common parameters to every request before it is sent. The context
 * is used only as a Context (never cast to Activity), because the heart-beat service calls this
 * with a Service context.
 */
public class BaseRestfulApiRequester implements BaseRestfulApiConstant {

	/**
	 * 上传文件时文件部分的名称.
	 */
	public static final String UPLOAD_FILE_PART = "file";

	/**
	 * 添加登录信息和通用参数后发送POST请求.
	 * @param url 请求URL
	 * @param params 拼接的参数
	 * @param context
	 * @return 请求返回的字符串, 不为null
	 */
	public static String doForumPostRequest(String url, HashMap<String, String> params,
			Context context) {
		// Changes the caller's map: the common keys are added to it, and any entry the caller put
		// under one of those keys is overwritten.
		addCommonParams(params, context);
		return HttpClientUtil.doPostRequest(url, params, context);
	}

	/**
	 * 添加登录信息和通用参数后, 以multipart方式上传一个文件.
	 * @param url 请求URL
	 * @param params 拼接的参数
	 * @param filePath 本地文件路径, 以 UPLOAD_FILE_PART 为名发送
	 * @param context
	 * @return 请求返回的字符串, 不为null
	 */
	public static String doForumUploadRequest(String url, HashMap<String, String> params,
			String filePath, Context context) {
		addCommonParams(params, context);
		return HttpClientUtil.uploadFile(url, params, filePath, UPLOAD_FILE_PART, context);
	}

	protected static void addCommonParams(HashMap<String, String> params, Context context) {
		// Read afresh from SharedPreferencesDB on every request, so a new login takes effect on
		// the next call.
		SharedPreferencesDB prefs = SharedPreferencesDB.getInstance(context);
		params.put(ACCESS_TOKEN, prefs.getAccessToken());
		params.put(ACCESS_SECRET, prefs.getAccessSecret());
		params.put(FORUM_KEY, prefs.getForumKey());
		params.put(PLAT_TYPE, PLAT_TYPE_VALUE);
		params.put(SDK_VERSION, SDK_VERSION_VALUE);
		params.put(SDK_TYPE, SDK_TYPE_VALUE);
		params.put(PACKAGE_NAME, context.getPackageName());
		params.put(APP_NAME, getAppName(context));
	}

	protected static String getAppName(Context context) {
		// loadLabel returns the package name when the app has no label.
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		return label == null ? "" : label.toString();
	}
}
