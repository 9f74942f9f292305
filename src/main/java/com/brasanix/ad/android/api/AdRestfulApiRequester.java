/*
 * Builds the calls to the ad server. Each reporting method fills a map with its own endpoint
 * fields (app key, positions, ad id, user id, date) and passes it to the inherited doPostRequest.
 * That method adds the shared device and location fields and returns the server's reply string
 * unchanged. createGotoUrl instead puts the same device fields into a GET query string for the
 * link endpoint and returns it without sending anything. Every method casts the Context to
 * Activity when it reads device details, so callers must pass an Activity.
 */
package com.brasanix.ad.android.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.brasanix.ad.android.api.constant.AdRestfulApiConstant;
import com.brasanix.ad.android.api.constant.BaseRestfulApiConstant;
import com.brasanix.ad.android.util.MCAppUtil;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.ad.android.util.PhoneUtil;

import java.util.HashMap;
import java.util.List;

public class AdRestfulApiRequester extends BaseRestfulApiRequester implements
		BaseRestfulApiConstant, AdRestfulApiConstant {

	/**
	 * 判断是否包含广告数据.
	 * @param positions 广告位置
	 * @param appKey 应用的key
	 * @param userId 获取广告的用户id
	 * @return Json字符串
	 */
	public static String haveAd(Context context, List<Integer> positions, String appKey,
			long userId) {
		String url = REQUEST_DOMAIN_URL + "m/haveAd.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(AK, appKey);
		// Positions are optional here: when the list is null, the po key is left out of the
		// request, whereas getAd always encodes it.
		if(positions != null){
			params.put(PO, MCPositionUtil.getString(positions));
		}
		// The user id becomes text by string concatenation; for example, 42L is sent as "42".
		params.put(UID, userId + "");

		return doPostRequest(url, params, context);
	}

	/**
	 * 获取广告.
	 * @param appKey 应用的key
	 * @param positions 广告位置
	 * @param keyWord 关键词，为null时不发送
	 * @param userId 获取广告的用户id
	 * @return Json字符串
	 */
	public static String getAd(Context context, String appKey, List<Integer> positions,
			String keyWord, long userId) {
		String url = REQUEST_DOMAIN_URL + "m/getAd.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(AK, appKey);
		// There is no null check here, so the list goes straight to MCPositionUtil.getString and
		// that method decides what a null list does.
		params.put(PO, MCPositionUtil.getString(positions));
		// When the keyword is null the server gets no wo key at all, rather than an empty value.
		if(keyWord != null){
			params.put(WO, keyWord);
		}
		params.put(UID, userId + "");
		return doPostRequest(url, params, context);
	}

	/**
	 * 统计广告链接.
	 * @param appKey 应用的key
	 * @param position 广告位置
	 * @param aid 广告id
	 * @return Json字符串
	 */
	public static String linkAd(Context context, String appKey, int position, int aid) {
		String url = REQUEST_DOMAIN_URL
				+ "m/linkAd.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(AK, appKey);
		params.put(PO, position + "");
		params.put(AID, aid + "");
		return doPostRequest(url, params, context);
	}
	
	/**
	 * 统计下载.
	 * @param appKey 应用的key
	 * @param position 广告位置
	 * @param aid 广告id
	 * @param userId 用户id
	 * @param downloadTime 下载时间
	 * @return Json字符串
	 */
	public static String downloadAd(Context context, String appKey, int position, int aid,
			long userId, String downloadTime){
		String url = REQUEST_DOMAIN_URL
				+ "m/downAd.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(AK, appKey);
		params.put(PO, position + "");
		params.put(AID, aid + "");
		params.put(UID, userId + "");
		// downloadTime is already a String; concatenating it with "" sends a null value as the
		// text "null".
		params.put(DATE, downloadTime + "");
		return doPostRequest(url, params, context);
	}

	/**
	 * 统计广告激活.
	 * @param appKey 应用的key
	 * @param position 广告位置
	 * @param aid 广告id
	 * @param userId 用户id
	 * @param downloadTime 下载时间
	 * @return Json字符串
	 */
	public static String activeAd(Context context, String appKey, int position, int aid,
			long userId, String downloadTime) {
		String url = REQUEST_DOMAIN_URL + "m/activeAd.do";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(AK, appKey);
		params.put(PO, position + "");
		params.put(AID, aid + "");
		params.put(UID, userId + "");
		// Sends exactly the same fields as downloadAd; the server tells the two events apart only
		// by the endpoint path.
		params.put(DATE, downloadTime + "");
		return doPostRequest(url, params, context);
	}
	
	/**
	 * 创建跳转地址URL.
	 * @param context
	 * @param appKey 应用Key
	 * @param position 广告位置
	 * @param adId 广告ID
	 * @param userId 用户ID
	 * @return 拼接好的URL字符串
	 */
	public static String createGotoUrl(Context context, String appKey, int position,int adId, long userId) {

		// Built by hand as a query string rather than through doPostRequest, so these device
		// fields repeat that method's set and must be changed together with it.
		StringBuffer url = new StringBuffer();
		url.append("http://adapi.adnetwork.example/clientapi/m/linkAd.do?");

		url.append("im=").append(PhoneUtil.getIMEI(context)).append("_").append(PhoneUtil.getIMSI(context));

		url.append("&pt=").append(ANDROID_OS).append(PhoneUtil.getSDKVersion());

		url.append("&ss=").append(PhoneUtil.getResolution((Activity) context));

		// Only the ua, ak and lo values go through Uri.encode; every other value is appended as it
		// is.
		url.append("&ua=").append(Uri.encode(PhoneUtil.getPhoneType()));

		url.append("&zo=").append(PhoneUtil.getPhoneLanguage());

		url.append("&pn=").append(MCAppUtil.getAppPackageName(context));

		url.append("&ak=").append(Uri.encode(appKey));

		url.append("&po=").append(position);

		url.append("&uid=").append(userId);

		url.append("&aid=").append(adId);

		// The MAC prefix constant goes before the address, matching the mc value that
		// doPostRequest sends.
		url.append("&mc=").append(MAC).append(PhoneUtil.getLocalMacAddress((Activity) context));

		url.append("&nw=").append(getNetworkType(context));

		url.append("&jwd=").append(getJWD(context));

		url.append("&lo=").append(Uri.encode(getLocation(context)));

		url.append("&versn=").append(VERSION_CODE);
		
		// The complete URL, device identifiers included, is written to the log at error level with
		// an empty tag.
		MCLogUtil.e("", "urlString="+url.toString());

		return url.toString();
	}
	
}
