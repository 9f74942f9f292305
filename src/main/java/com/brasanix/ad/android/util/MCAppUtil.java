/*
 * Reads the running app's package name straight from the context, with no caching.
 */
package com.brasanix.ad.android.util;

import android.content.Context;

public class MCAppUtil {

	/**
	 * The package name of the running application, sent as pn with every ad request.
	 */
	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

}
