package com.brasanix.gallery.android.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen facts of the device.
 */
public class PhoneUtil {

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static float getDisplayDensity(Activity activity) {
        return getDisplayMetrics(activity).density;
    }

    public static int getDisplayWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }
}
