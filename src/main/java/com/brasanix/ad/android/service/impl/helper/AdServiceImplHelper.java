/*
 * Turns ad-server responses into model objects. parseAd flattens a JSON position list into AdModel
 * entries, parseApkInfo splits a download URL's query string into an ApkInfoModel, and
 * parseDlActiveAd reduces an activation reply to a success flag. All three are static and share no
 * state, and each turns a parse error into a fallback result instead of throwing.
 */
package com.brasanix.ad.android.service.impl.helper;

import com.brasanix.ad.android.api.constant.AdConstant;
import com.brasanix.ad.android.api.constant.AdRestfulApiConstant;
import com.brasanix.ad.android.api.constant.BaseRestfulApiConstant;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.model.ApkInfoModel;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title: AdServiceImplHelper.java
 * @Package com.brasanix.ad.android.service.impl.helper
 * @Description: 广告接口解析辅助类
 */
public class AdServiceImplHelper implements AdRestfulApiConstant,
		BaseRestfulApiConstant, AdConstant {

	/**
	 * @Title: parseAd
	 * @Description: 解析广告
	 * @param jsonStr
	 * @param haveAd
	 *            true:有接口返回状态码 false:没有接口返回状态码
	 * @return 广告列表，解析失败时返回null
	 */
	public static List<AdModel> parseAd(String jsonStr, boolean haveAd) {
		// adList is filled as parsing goes but is copied to list only after every step succeeds.
		// So any exception, such as malformed JSON or a missing polist or list array, leaves list
		// null and the method returns null.
		List<AdModel> adList = new ArrayList<AdModel>();
		List<AdModel> list = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int rs = jsonObj.optInt("rs");
			if (rs != RS_FAIL) {
				JSONArray poList = jsonObj.optJSONArray("polist");
				int len = poList.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = poList.optJSONObject(i);
					// Each ad takes po from its enclosing polist entry. For example, two entries
					// with po 1 and po 2, each holding two ads, give four models tagged 1, 1, 2,
					// 2.
					int po = obj.optInt("po");
					JSONArray pos = obj.optJSONArray("list");
					int poLen = pos.length();
					for (int j = 0; j < poLen; j++) {
						JSONObject poObj = pos.optJSONObject(j);
						AdModel adModel = new AdModel();
						adModel.setId(poObj.optInt("aid"));
						adModel.setDt(poObj.optInt("dt"));
						adModel.setAt(poObj.optInt("at"));
						adModel.setGt(poObj.optInt("gt"));
						adModel.setPu(poObj.optString("pu"));
						adModel.setTx(poObj.optString("tx"));
						adModel.setUrl(poObj.optString("url"));
						adModel.setTel(poObj.optString("tel"));
						adModel.setDu(poObj.optString("du"));
						adModel.setPo(po);
						adList.add(adModel);
					}
				}
			}
			// When haveAd is set, the caller always gets the status. It is stored on the first ad,
			// or on a blank placeholder model when nothing was parsed, which is always the case
			// for an RS_FAIL reply.
			if (haveAd) {
				if (adList.size() > 0) {
					adList.get(0).setRs(rs);
				} else if (adList.size() == 0){
					AdModel adModel = new AdModel();
					adModel.setRs(rs);
					adList.add(adModel);
				}
			}
			list = adList;
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * 
	 * @Title: parseApkInfo
	 * @Description: 解析下载地址返回的参数
	 * @param query
	 * @return ApkInfoModel，解析失败时返回null
	 */
	public static ApkInfoModel parseApkInfo(String query) {
		ApkInfoModel apkInfoModel = new ApkInfoModel();
		try {
			StringTokenizer strToke = new StringTokenizer(query, "&");
			while (strToke.hasMoreTokens()) {
				String str = strToke.nextToken();
				// Tokens are matched by substring in this order, so a token containing more than
				// one key takes the first matching branch. Only appName is URL-decoded:
				// appName=My%20App becomes My App.
				if (str.contains("appName")) {
					String appName = URLDecoder.decode(
							str.substring(str.indexOf("=") + 1), "UTF-8");
					apkInfoModel.setAppName(appName);
				} else if (str.contains("packageName")) {
					apkInfoModel.setPackageName(str.substring(str.indexOf("=") + 1));
				} else if (str.contains("appSize")) {
					String appSize = str.substring(str.indexOf("=") + 1);
					// A non-numeric appSize or unclose value throws NumberFormatException, and the
					// whole method then returns null.
					apkInfoModel.setAppSize(Integer.parseInt(appSize));
				} else if (str.contains("unclose")){
					String isClosed = str.substring(str.indexOf("=") + 1);
					apkInfoModel.setIsClosed(Integer.parseInt(isClosed));
				}
			}
			return apkInfoModel;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 解析激活下载接口返回
	 * @param jsonStr
	 * @return rs为1时返回true
	 */
	public static boolean parseDlActiveAd(String jsonStr) {
		boolean hasRs = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// A missing rs reads as 0 through optInt. Only RS_SUCC gives true, and malformed JSON
			// also gives false.
			int rs = jsonObj.optInt("rs");
			if (rs == RS_SUCC) {
				hasRs = true;
			}
		} catch (Exception e) {
			
		}
		return hasRs;
	}
}
