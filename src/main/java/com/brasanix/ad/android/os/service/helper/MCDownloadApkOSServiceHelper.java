/*
 * Starts the download service after first asking any running instance to stop.
 */
package com.brasanix.ad.android.os.service.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.ad.android.os.service.MCDownloadApkOSService;

public class MCDownloadApkOSServiceHelper {

	public static void startService(Context context) {
		Intent service = new Intent(context, MCDownloadApkOSService.class);
		// Stopping first takes the service through onDestroy and onCreate again, which resets the
		// monitor and the queue.
		context.stopService(service);
		context.startService(service);
	}
}
