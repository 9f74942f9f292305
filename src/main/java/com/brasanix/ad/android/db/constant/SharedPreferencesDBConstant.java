/*
 * Holds the preferences file name and the keys stored in it.
 */
package com.brasanix.ad.android.db.constant;

public interface SharedPreferencesDBConstant {
	/**
	 * Stored data is found by the string value, which here differs from the constant name.
	 */
	public static final String IS_Have_AD = "isReqAd";
	public static final String IS_SHOW_AD = "isShowAd";
	public static final String USER_ID = "userId";
	public static final String LO = "lo";
	public static final String JWD = "jwd";
	public static final String APP_KEY = "appKey";
	/**
	 * Keys are case-sensitive, so this upper-case value must be matched exactly.
	 */
	public static final String ACCESS_TOKEN = "ACCESSTOKEN";
	
	public static final String PREFS_FILE = "mc_ad.prefs";
}
