/*
 * Substitutes numbered placeholders in a string resource by plain text replacement.
 */
package com.brasanix.ad.android.util;

import android.content.Context;

/**
 * Fills the placeholders {0}, {1}, ... of a string resource with the given arguments, e.g.
 * "{0} downloading" with "Demo" gives "Demo downloading".
 */
public class MCStringBundleUtil {

	public static String resolveString(int resId, String arg, Context context) {
		return resolveString(resId, new String[] { arg }, context);
	}

	public static String resolveString(int resId, String[] args, Context context) {
		String str = context.getResources().getString(resId);
		for (int i = 0; i < args.length; i++) {
			// Every occurrence of a placeholder is replaced. A placeholder with no argument stays
			// as written, and a null argument becomes the text null.
			str = str.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return str;
	}

}
