/*
 * Thin wrapper over android.util.Log for error and info output.
 */
package com.brasanix.ad.android.util;

import android.util.Log;

/**
 * Log output of the ad SDK.
 */
public class MCLogUtil {

	public static void e(String tag, String msg) {
		// A null msg is logged as the text null.
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

}
