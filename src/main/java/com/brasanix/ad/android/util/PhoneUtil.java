/*
 * Collects device identifiers, screen size, model and language for ad requests. The telephony and
 * wifi readers catch every exception, so a missing permission or service yields an empty string.
 * The display readers share getDisplayMetrics and need an Activity for its window.
 */
package com.brasanix.ad.android.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device facts sent with every ad request. A value the device will not give (no permission, no
 * SIM, no wifi) is sent as "".
 */
public class PhoneUtil {

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A device without telephony or without the phone-state permission ends in the catch
			// or in a null id, and both give an empty string.
			return emptyIfNull(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return emptyIfNull(tm.getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The API level, e.g. 15; sent as pt "ANDR_15".
	 */
	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Screen size in pixels as "widthxheight", e.g. "480x800".
	 */
	public static String getResolution(Activity activity) {
		DisplayMetrics dm = getDisplayMetrics(activity);
		// Pixels of the default display as the window manager reports them, for example 480x800 in
		// portrait and 800x480 rotated.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/**
	 * The phone model, e.g. "GT-I9100".
	 */
	public static String getPhoneType() {
		return Build.MODEL;
	}

	/**
	 * The language of the default locale, e.g. "zh".
	 */
	public static String getPhoneLanguage() {
		// Only the language code, without the country: a zh_CN locale gives "zh".
		return Locale.getDefault().getLanguage();
	}

	public static String getLocalMacAddress(Activity activity) {
		try {
			// Uses the application context for the wifi service, so the manager is not tied to the
			// activity.
			WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return info == null ? "" : emptyIfNull(info.getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	public static int getDisplayWidth(Activity activity) {
		return getDisplayMetrics(activity).widthPixels;
	}

	public static int getDisplayHeight(Activity activity) {
		return getDisplayMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	private static String emptyIfNull(String str) {
		return str == null ? "" : str;
	}

}
