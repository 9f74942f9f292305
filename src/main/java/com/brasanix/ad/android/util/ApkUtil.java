/*
 * Hands an apk to the package installer and launches installed apps, both through intents started
 * from a context that need not be an Activity.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApkUtil {

	/**
	 * Opens the system installer for the apk downloaded from url, i.e. the file
	 * <base>/photoapp/ad/download/<md5(url)> written by AdDownloadFileThread.
	 */
	public static void installApk(Context context, String url) {
		// The path must match the one the download wrote: the base root, then APK_DOWNLOAD_DIR,
		// then the MD5 of the same url string.
		File apkFile = new File(MCLibIOUtil.getBaseLocalLocation(context) + DownloadUtil.APK_DOWNLOAD_DIR
				+ StringUtil.getMD5Str(url));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// the file has no .apk suffix, so the type is given explicitly
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because startActivity from a Context that is not an Activity requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Starts the launcher activity of an installed app; nothing happens when it has none.
	 */
	public static void launchApk(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

}
