/*
 * Turns heart-beat broadcasts into a single reply-count status-bar notification. The receiver is
 * built with a context that it keeps for resources and the notification service. Each broadcast is
 * ignored when it has no extras or when the user service reports reply notifications switched off.
 * Otherwise setReplyNotification cancels or rebuilds one reused Notification object under
 * REPLY_NOTICE_NUM_ID. The show flags can be switched through the setters, but only the reply flag
 * is read in this class.
 */
package com.brasanix.gallery.android.ui.activity.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.service.UserService;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.ui.activity.MyPostsNoticeActivity;
import com.brasanix.gallery.android.util.MCGalleryResource;
import com.brasanix.gallery.android.util.MCLogUtil;
import com.brasanix.gallery.android.util.MCStringBundleUtil;

public class HeartBeatReceiver extends BroadcastReceiver implements MCConstant {
    private final String TAG = "HeartBeatReceiver";
    /**
     * 消息提醒图标ID.
     */
    public static final int MSG_TOTAL_NUM_ID = 1;
    /**
     * 评论提醒图标ID.
     */
    public static final int REPLY_NOTICE_NUM_ID = 2;
    /**
     * 提及提醒图标ID.
     */
    public static final int RELATIONAL_NOTICE_NUM_ID = 3;
    /**
     * 评论消息通知管理器.
     */
    private NotificationManager myNotificationManager;
    /**
     * 评论消息通知.
     */
    private Notification replyNotification;
    /**
     * When false, the next broadcast cancels any reply notification that is showing instead of
     * posting one.
     */
    private boolean showReplyNotification = true;
    private boolean showRelationalNotification = true;
    /**
     * 上下文参数.
     */
    private Context context;
    /**
     * 应用图标.
     */
    private int icon;
    /**
     * 用户参数.
     */
    private UserService userService;

    /**
     * The given context is kept and used for string lookups and the notification's PendingIntent,
     * while onReceive uses its own context argument only for the icon lookup.
     */
    public HeartBeatReceiver(Context context) {
        MCLogUtil.i(TAG, "HeartBeatReceiver");
        this.context = context;
        myNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One Notification is reused for every broadcast; its empty ticker text marks that this
        // receiver has not posted a reply notice yet, which setReplyNotification checks.
        replyNotification = new Notification(0, "",
                System.currentTimeMillis());

        userService = new UserServiceImpl(context);
        new GalleryServiceImpl(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // A broadcast without extras is dropped, so the icon and count are only read when some
        // extra exists.
        if (extras != null) {
            // A missing count gives 0, which setReplyNotification treats as nothing to show.
            int replyNoticeNum = intent.getIntExtra("reply_notice_num", 0);

            // A missing icon extra gives 0; that and a negative value fall back to the launcher
            // icon resource.
            icon = intent.getIntExtra("receiver_app_icon", 0);
            if (icon <= 0) {
                icon = MCGalleryResource.getInstance(context).getDrawableId(
                        "mc_gallery_launcher_icon");
            }

            // The user's stored reply-notification setting gates the whole update; when it is off,
            // an existing notification is left as it is.
            if (userService.getReplyNotificationFlag()) {
                MCLogUtil.e(TAG, "onReceive");
                setReplyNotification(replyNoticeNum);
            }
        }
    }

    /**
     * 设置评论通知显示.
     */
    private void setReplyNotification(int replyNoticeNum) {
        // With notices switched off, any posted reply notice is removed whatever the count.
        if (!showReplyNotification) {
            myNotificationManager.cancel(REPLY_NOTICE_NUM_ID);
        } else {

            // A count of zero or less returns early and leaves any notification already shown
            // untouched.
            if (replyNoticeNum <= 0) {
                MCLogUtil.e(TAG, "onReceive" + replyNoticeNum);
                return;
            }
            // The ticker text is empty only before the first post, so the old notice is cancelled
            // only when this receiver has posted one. For example, the first broadcast with a
            // count of 3 posts without cancelling, and the next broadcast with 5 cancels the old
            // notice and then posts the new one.
            if (!replyNotification.tickerText.toString().equals("")) {
                myNotificationManager.cancel(REPLY_NOTICE_NUM_ID);
            }
            String remind_title = context.getResources().getString(
                    MCGalleryResource.getInstance(context).getStringId(
                            "mc_gallery_heart_beat_reply_title"));
            Intent messageIntent = new Intent(context, MyPostsNoticeActivity.class);

            // With request code 0 and FLAG_UPDATE_CURRENT, every broadcast reuses the same pending
            // intent to the notices screen and updates its extras rather than creating a new one.
            PendingIntent contentIntent = PendingIntent.getActivity( context, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT );

            // The count goes in as a string, so 3 becomes "3", and is resolved into the
            // reply-content resource text.
            String remind_msg = MCStringBundleUtil
                    .resolveString(
                            MCGalleryResource.getInstance(context).getStringId(
                                    "mc_gallery_heart_beat_reply_content"),
                            replyNoticeNum + "", context);
            // Auto-cancel removes the notice from the status bar when the user taps it.
            replyNotification.flags = Notification.FLAG_AUTO_CANCEL;
            replyNotification.icon = icon;
            replyNotification.tickerText = remind_msg;
            replyNotification.when = System.currentTimeMillis();
            replyNotification.setLatestEventInfo(context, remind_title,
                    remind_msg, contentIntent);
            myNotificationManager.notify(REPLY_NOTICE_NUM_ID, replyNotification);
        }
    }

    public boolean isShowReplyNotification() {
        return showReplyNotification;
    }

    public void setShowReplyNotification(boolean showReplyNotification) {
        this.showReplyNotification = showReplyNotification;
    }

    public boolean isShowRelationalNotification() {
        return showRelationalNotification;
    }

    public void setShowRelationalNotification(
            boolean showRelationalNotification) {
        this.showRelationalNotification = showRelationalNotification;
    }
}
