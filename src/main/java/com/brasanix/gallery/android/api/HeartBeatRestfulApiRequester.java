/*
 * Sends a heartbeat by posting an empty parameter map to user/heart.do under the forum domain URL,
 * and returns the response string from doForumPostRequest.
 */
package com.brasanix.gallery.android.api;

import android.content.Context;

import com.brasanix.gallery.android.constant.BaseRestfulApiConstant;

import java.util.HashMap;

public class HeartBeatRestfulApiRequester extends BaseRestfulApiRequester implements BaseRestfulApiConstant {
	public static String getHeartBeat(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		String url = REQUEST_FORUM_DOMAIN_URL + "user/heart.do";
		return doForumPostRequest(url, params, context);
	}
}
