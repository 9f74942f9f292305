/*
 * Reads connectivity and SIM facts from system services. The operator checks share isOperator,
 * which matches the SIM's operator code against a fixed list.
 */
package com.brasanix.ad.android.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network type and mobile operator of the device, for the nw request parameter.
 */
public class PhoneConnectionUtil {

	/** MCC+MNC codes of the Chinese operators */
	private static final String[] CHINA_MOBILE = { "46000", "46002", "46007", "46008" };
	private static final String[] CHINA_UNICOM = { "46001", "46006", "46009" };
	private static final String[] CHINA_TELECOM = { "46003", "46005", "46011" };

	/**
	 * The lower-case type name of the active network ("wifi", "mobile", ...), or "" when there is
	 * no active network.
	 */
	public static String getNetworkType(Activity activity) {
		// Any exception, such as a missing network-state permission, also gives an empty string.
		try {
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || info.getTypeName() == null) {
				return "";
			}
			// The type name is lower-cased, so "WIFI" is sent as "wifi".
			return info.getTypeName().toLowerCase();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Each check reads the SIM afresh; nothing is cached.
	 */
	public static boolean isConnectChinaMobile(Context context) {
		return isOperator(context, CHINA_MOBILE);
	}

	public static boolean isConnectChinaUnicom(Context context) {
		return isOperator(context, CHINA_UNICOM);
	}

	public static boolean isConnectChinaTelecom(Context context) {
		return isOperator(context, CHINA_TELECOM);
	}

	/**
	 * True when the SIM's operator code is one of codes.
	 */
	private static boolean isOperator(Context context, String[] codes) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM, getSimOperator returns an empty string, which matches no code, so the
		// result is false.
		String operator = tm == null ? null : tm.getSimOperator();
		if (operator == null) {
			return false;
		}
		for (int i = 0; i < codes.length; i++) {
			// Exact string match; a code is never treated as a prefix.
			if (codes[i].equals(operator)) {
				return true;
			}
		}
		return false;
	}

}
