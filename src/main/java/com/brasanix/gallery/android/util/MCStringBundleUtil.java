package com.brasanix.gallery.android.util;

import android.content.Context;

public class MCStringBundleUtil {

    /**
     * The string resource with its placeholder "{0}" replaced by arg, e.g. "{0}楼" with "3" gives
     * "3楼".
     */
    public static String resolveString(int resId, String arg, Context context) {
        String str = context.getResources().getString(resId);
        return str.replace("{0}", arg);
    }
}
