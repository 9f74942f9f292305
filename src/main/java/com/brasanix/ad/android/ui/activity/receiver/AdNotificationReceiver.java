/*
 * Restarts an ad APK download when its broadcast arrives: the URL, app name, package name and
 * notification id carried as extras become a new AdDownloadFileThread, which is handed to
 * MCDownloadApkOSService to run.
 */
package com.brasanix.ad.android.ui.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.os.service.MCDownloadApkOSService;
import com.brasanix.ad.android.service.impl.AdDownloadFileThread;

public class AdNotificationReceiver extends BroadcastReceiver implements
        MCAdConstant {
    /**
     * The download thread is built with this constructor context, not with the context passed to
     * onReceive.
     */
    private Context mContext;

    public static String NOTIFICATION_RECEIVER = "notification";

    // after the package name: the signature permission that a sender of the broadcast must hold
    public static String NOTIFICATION_PERMISSION = ".permission.AD_NOTIFICATION";

    public AdNotificationReceiver(Context context) {
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String reloadPackageName = intent
                    .getStringExtra(RELOAD_PACKAGE_NAME);
            String reloadUrl = intent.getStringExtra(RELOAD_URL);
            String reloadAppName = intent.getStringExtra(RELOAD_APP_NAME);
            // Defaults to -1 when the extra is missing; missing string extras come back as null
            // and are passed on unchecked.
            int reloadNotificationId = intent.getIntExtra(
                    RELOAD_NOTIFICATION_ID, -1);
            AdDownloadFileThread downloadThread = new AdDownloadFileThread(
                    mContext, reloadUrl, reloadNotificationId, reloadAppName,
                    reloadPackageName);
            MCDownloadApkOSService.addThread(downloadThread);
        }
    }

}
