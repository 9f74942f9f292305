/*
 * Process-wide singleton that holds two broadcast receivers and registers them on the application
 * context. One listens for media-mounted and package added, removed and replaced broadcasts with
 * the package data scheme. The other listens for an action specific to the host app and requires a
 * permission from senders. registerReceiver always registers both. checkReceiver registers a
 * receiver only when its field is null. A successful unregister clears the field, so a later check
 * registers that receiver again.
 */
package com.brasanix.ad.android.ui.activity.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brasanix.ad.android.ui.activity.receiver.AdBootReceiver;
import com.brasanix.ad.android.ui.activity.receiver.AdNotificationReceiver;
import com.brasanix.ad.android.util.MCLogUtil;

/**
 * 
 * 开机启动广播监听辅助类
 * 
 */
public class MCAdLaunchReceiverHelper {

    private Context context;

    /**
     * The first Context given is kept for the life of the process. Contexts passed in later calls
     * are ignored.
     */
    private static MCAdLaunchReceiverHelper adLaunchReceiverHelper = null;

    private AdBootReceiver bootReceiver = null;// 开机启动广播
    private AdNotificationReceiver notificationReceiver = null;// 通知广播

    public MCAdLaunchReceiverHelper(Context context) {
        this.context = context;
    }

    public static MCAdLaunchReceiverHelper getInstance(Context context) {
        if (adLaunchReceiverHelper == null) {
            MCLogUtil.i("adLog", "new MCAdLaunchReceiverHelper instance!");
            adLaunchReceiverHelper = new MCAdLaunchReceiverHelper(context);
        }
        return adLaunchReceiverHelper;
    }

    /**
     * BootReceiver & NotificationReceiver OK
     */
    public void registerReceiver() {
        // Unlike checkReceiver, this registers both receivers whatever their current state.
        // Receiver objects are created only when their fields are null.
        registerBootReceiver();
        registerNotificationReceiver();
    }

    /**
     * BootReceiver & NotificationReceiver OK
     */
    public void unRegisterReceiver() {
        unRegisterBootReceiver();
        unRegisterNotificationReceiver();
    }

    /**
     * 检查广播，未注册时重新注册
     */
    public void checkReceiver() {
        checkBootReceiver();
        checkNotificationReceiver();
    }

    /**
     * 注册开机启动广播
     */
    private void registerBootReceiver() {
        if (bootReceiver == null) {
            bootReceiver = new AdBootReceiver(context);
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, which this scheme matches.
        filter.addDataScheme("package");
        MCLogUtil.i("adLog", "register BootReceiver");

        // Registering on the application context ties the registration to the application rather
        // than to the Context passed in.
        context.getApplicationContext().registerReceiver(bootReceiver, filter);
    }

    /**
     * 解除开机启动广播注册
     */
    private void unRegisterBootReceiver() {
        if (bootReceiver != null) {
            MCLogUtil.i("adLog", "unregister bootReceiver1");
            try {
                context.getApplicationContext().unregisterReceiver(bootReceiver);
                // The field is cleared only when unregistering succeeds. An exception is swallowed
                // and leaves the field set, so checkReceiver will not register it again.
                bootReceiver = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * 注册通知广播
     */
    private void registerNotificationReceiver() {
        if (notificationReceiver == null) {
            notificationReceiver = new AdNotificationReceiver(context);
        }

        IntentFilter filter = new IntentFilter();
        // Prefixing the package name keeps the action distinct for each host app. Only the app's
        // own retry notifications hold the signature permission that the receiver asks of a sender.
        filter.addAction(context.getPackageName() + AdNotificationReceiver.NOTIFICATION_RECEIVER);
        context.getApplicationContext().registerReceiver(notificationReceiver, filter,
                context.getPackageName() + AdNotificationReceiver.NOTIFICATION_PERMISSION, null);
    }

    /**
     * 解除广播注册
     */
    private void unRegisterNotificationReceiver() {
        if (notificationReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(notificationReceiver);
                notificationReceiver = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * 检查BootReceiver
     */
    private void checkBootReceiver() {
        // The receiver is registered here only when it was never created or was unregistered
        // successfully. It uses the same filter as registerBootReceiver.
        if (bootReceiver == null) {
            if (bootReceiver == null) {
                bootReceiver = new AdBootReceiver(context);
                MCLogUtil.i("adLog", "restart BootReceiver");
            }
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");

            context.getApplicationContext().registerReceiver(bootReceiver, filter);
        }
    }

    /**
     * 检查NotificationReceiver
     */
    private void checkNotificationReceiver() {
        // Builds the same action and permission names, prefixed with the package, as
        // registerNotificationReceiver. It registers only when the field is null.
        if (notificationReceiver == null) {
            if (notificationReceiver == null) {
                notificationReceiver = new AdNotificationReceiver(context);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(context.getPackageName() + AdNotificationReceiver.NOTIFICATION_RECEIVER);
            context.getApplicationContext().registerReceiver(notificationReceiver, filter,
                    context.getPackageName() + AdNotificationReceiver.NOTIFICATION_PERMISSION, null);
        }
    }

}
