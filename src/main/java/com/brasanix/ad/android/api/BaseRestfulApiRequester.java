/*
 * Supplies the shared sending step for every ad request. doPostRequest adds device identity,
 * screen size, phone type, language, network, package name, stored coordinates, stored location
 * and library version to the caller's map. It then passes the map to HttpClientUtil and returns
 * its string. The helper methods turn network state and stored preferences into plain strings, so
 * those parameters are never null.
 */
package com.brasanix.ad.android.api;

import android.app.Activity;
import android.content.Context;

import com.brasanix.ad.android.api.constant.BaseRestfulApiConstant;
import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.util.MCAppUtil;
import com.brasanix.ad.android.util.PhoneConnectionUtil;
import com.brasanix.ad.android.util.PhoneUtil;

import java.util.HashMap;

public class BaseRestfulApiRequester implements BaseRestfulApiConstant, MCAdConstant {

	/**
	 * 添加通用的参数后发送POST请求.
	 * @param url 请求URL
	 * @param params 拼接的参数
	 * @param context
	 * @return 请求返回的字符串
	 */

	public static String doPostRequest(String url, HashMap<String, String> params,
			Context context) {
		// The caller's map is changed in place, and any value the caller had put under one of
		// these shared keys is overwritten.
		params.put(IM, PhoneUtil.getIMEI(context) + "_" + PhoneUtil.getIMSI(context));
		params.put(PT, ANDROID_OS + PhoneUtil.getSDKVersion());
		params.put(SS, PhoneUtil.getResolution((Activity) context));
		params.put(UA, PhoneUtil.getPhoneType());
		params.put(ZO, PhoneUtil.getPhoneLanguage());
		params.put(MC, MAC + PhoneUtil.getLocalMacAddress((Activity) context));
		params.put(NW, getNetworkType(context));
		params.put(PN, MCAppUtil.getAppPackageName(context));
		params.put(JWD, getJWD(context));
		params.put(LO, getLocation(context));
		params.put(VER, VERSION_CODE + "");
		return HttpClientUtil.doPostRequest(url, params, context);
	}
	
	/**
	 * Returns "1" for wifi; otherwise "2", "3" or "4" from the first carrier check that matches,
	 * tried in that order. If nothing matches it returns an empty string. The context is cast to
	 * Activity.
	 */
	protected static String getNetworkType(Context context) {
		String netType = "";
		if(PhoneConnectionUtil.getNetworkType((Activity) context).equals("wifi")){
			netType = "1";//wifi
		}else if(PhoneConnectionUtil.isConnectChinaMobile(context)){
			netType = "2";//中国移动
		}else if(PhoneConnectionUtil.isConnectChinaUnicom(context)){
			netType = "3";//中国联通
		}else if(PhoneConnectionUtil.isConnectChinaTelecom(context)){
			netType = "4";//中国电信
		}
		return netType;
	}
	
	protected static String getJWD(Context context) {
		// A null from storage becomes "", so the jwd parameter is still sent, just empty.
		String jwd = SharedPreferencesDB.getInstance(context).getJWD();
		return jwd == null?"":jwd;
	}
	
	protected static String getLocation(Context context) {
		String location = SharedPreferencesDB.getInstance(context).getLocation();
		return location == null?"":location;
	}
}
