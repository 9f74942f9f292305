/*
 * Holds the shared constants of the ad library: value prefixes, visibility aliases, banner sizes,
 * download and package status codes, notification id bounds, intent extra keys and the library
 * version reported to the server.
 */
package com.brasanix.ad.android.constant;

import android.view.View;

public interface MCAdConstant {
	
	/**
	 * Put in front of the device MAC address in the mc parameter, so the value sent is "1_"
	 * followed by the address.
	 */
	public static final String MAC = "1_";

	/**
	 * These three alias the platform View constants, so they always equal View.VISIBLE, View.GONE
	 * and View.INVISIBLE.
	 */
	public static final int VIEW_VISIBLE = View.VISIBLE;
	
	public static final int VIEW_GONE = View.GONE;
	
	public static final int VIEW_INVISIBLE = View.INVISIBLE;
	
	public static final String RESOLUTION_320X50 = "320x50";

	public static final String RESOLUTION_160X50 = "160x50";
	
	public static final String RESOLUTION_320X380 = "320x380";
	
	/**
	 * Put in front of whatever PhoneUtil.getSDKVersion returns to form the pt value.
	 */
	public static final String ANDROID_OS = "ANDR_";
	
	public static final int BEGIN_DOWNLOAD = 0;
	
	public static final int DOWNLOAD_ING = 1;
	
	public static final int DOWNLOAD_FINISH = 2;
	
	public static final int DOWNLOAD_FAIL = 3;
	
	public static final int APK_STATUS_ING = 1;
	
	public static final int APK_STATUS_OVER = 2;
	
	public static final int APK_STATUS_FAIL = 3;
	
	public static final int DOWNLOAD_APK_NO_EXIST = 0;
	
	public static final int DOWNLOAD_APK_PATH_CREATE_SUCC = 1;
	
	/**
	 * The only negative code among the package-path results; the others run from 0 to 2.
	 */
	public static final int DOWNLOAD_APK_PATH_CREATE_FAIL = -1;
	
	public static final int DOWNLOAD_APK_EXIST = 2;
	
	public static final int NOTIFICATION_DEFAULT_ID = 1000;
	
	public static final int NOTIFICATION_MAX_ID = 1000000;
	
	/**
	 * Sent as versn by both the POST requests and createGotoUrl.
	 */
	public static final int VERSION_CODE = 1;
	
	public static final String RELOAD_APP_NAME = "reloadAppName";
	
	public static final String RELOAD_NOTIFICATION_ID = "reloadNotificationId";	
	
	public static final String RELOAD_PACKAGE_NAME = "reloadPackageName";	
	
	public static final String RELOAD_URL = "reloadUrl";
	
	public static final boolean VISIBLE = true;	
	
	public static final String INTENT_AD_POSITION = "adPosition";
	
	public static final String INTENT_AD_ID = "adId";
	
	public static final String GO_TO_URL = "goToUrl";
	
	public static final String INTENT_APP_KEY = "appKey";
	
}
