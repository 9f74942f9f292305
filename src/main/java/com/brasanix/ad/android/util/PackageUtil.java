/*
 * Checks whether a package is installed by asking PackageManager for its info.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

	/**
	 * True when an app with this package name is installed on the device.
	 */
	public static boolean isInstallApk(String packageName, Context context) {
		try {
			// Flags 0 asks for no extra info; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
