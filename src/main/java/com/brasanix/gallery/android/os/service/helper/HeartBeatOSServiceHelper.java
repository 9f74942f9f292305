/*
 * Static entry points that start or stop HeartMsgOSService, passing the caller's icon value as the
 * extra the service reads in onStart.
 */
package com.brasanix.gallery.android.os.service.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.gallery.android.os.service.HeartMsgOSService;

public class HeartBeatOSServiceHelper {

    public static void startHeartBeatService(Context context, int icon) {

        Intent intent = new Intent(context, HeartMsgOSService.class);
        intent.putExtra(HeartMsgOSService.APP_ICON_GET_INTENT, icon);
        context.startService(intent);
    }

    public static void stopHeartBeatService(Context context) {

        // Stopping triggers the service's onDestroy, which halts its polling loop.
        context.stopService(new Intent(context, HeartMsgOSService.class));
    }
}
