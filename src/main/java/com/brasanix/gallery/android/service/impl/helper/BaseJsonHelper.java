/*
 * Reduces a raw server reply to null on success or a non-null error code otherwise, using the
 * reply's rs and errcode fields.
 */
package com.brasanix.gallery.android.service.impl.helper;

import com.brasanix.gallery.android.constant.BaseRestfulApiConstant;
import com.brasanix.gallery.android.util.MCLogUtil;
import com.brasanix.gallery.android.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the common "rs"/"errcode" part of a server reply.
 */
public class BaseJsonHelper implements BaseRestfulApiConstant {

	private static String TAG = "BaseJsonHelper";

	/**
	 * 连接失败(返回为空)时的错误码.
	 */
	public static final String CONNECTION_FAIL = "connection_fail";

	/**
	 * 返回内容不能解析时的错误码.
	 */
	public static final String JSON_ERROR = "-1";

	/**
	 * 失败但没有返回错误码时的错误码.
	 */
	public static final String OTHER_ERROR = "-2";

	/**
	 * 判断请求是否成功.
	 * @param jsonStr 服务器返回的字符串
	 * @return rs 不为0时返回null; 失败时返回非空的错误码: errcode, 返回为空时为 "connection_fail",
	 *         不能解析时为 "-1",
	 *         失败但没有errcode时为 "-2"
	 */
	public static String formJsonRS(String jsonStr) {
		// Emptiness is tested before parsing, so an empty reply is reported as a connection
		// failure instead of JSON_ERROR.
		if (StringUtil.isEmpty(jsonStr)) {
			return CONNECTION_FAIL;
		}
		try {
			JSONObject jsonRoot = new JSONObject(jsonStr);
			// optInt gives 0 when rs is missing, so a reply without it counts as a failure.
			int rs = jsonRoot.optInt(RS);
			if (rs != 0) {
				return null;
			}
			String errorCode = jsonRoot.optString(ERROR_CODE);
			// Example: {"rs":0} has no errcode, optString yields an empty string and "-2" is
			// returned; {"rs":1} already returned null above.
			if (StringUtil.isEmpty(errorCode)) {
				return OTHER_ERROR;
			}
			return errorCode;
		} catch (JSONException e) {
			MCLogUtil.e(TAG, "formJsonRS JSONException " + jsonStr);
			return JSON_ERROR;
		}
	}
}
