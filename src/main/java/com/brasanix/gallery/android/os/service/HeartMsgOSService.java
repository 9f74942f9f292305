/*
 * Polls for heartbeat data on a background thread while the service runs, adopts the server's
 * polling period and broadcasts non-zero notice counts to the app. onCreate builds the thread and
 * GalleryService, onStart records the icon extra and starts the loop, and onDestroy sets the stop
 * flag and drops the thread reference. The loop ends once the flag is set or the field no longer
 * points at the running thread.
 */
package com.brasanix.gallery.android.os.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.gallery.android.model.HeartMsgModel;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.util.MCLogUtil;

import java.util.List;

public class HeartMsgOSService extends Service {

    /**
     * Volatile so the worker sees this being replaced or nulled; the loop quits once this no
     * longer refers to it.
     */
    private volatile HeartBeatThread heartMsgThread;
    private final String TAG = "HeartBeatOSService";
    private GalleryService galleryService;
    /**
     * Checked before each poll, so the worker exits once its current poll and sleep finish.
     */
    private volatile boolean isStopMonitorServer = false;
    private List<HeartMsgModel> heartMsgList;
    /**
     * Icon value from the start intent, 0 if absent, echoed in every broadcast under
     * APP_ICON_SEND_INTENT.
     */
    private int icon = 0;

    public static final String APP_ICON_SEND_INTENT = "receiver_app_icon";

    public static final String APP_ICON_GET_INTENT = "service_app_icon";

    public static final String SERVER_NOTIFICATION_MSG = ".forum.service.heart.beat.notify";

    public static final String REPLY_NOTICE_NUM = "reply_notice_num";

    public static final String MSG_TOTAL_NUM = "msg_total_num";

    public static final String RELATIONAL_NOTICE_NUM = "relational_notice_num";

    public static final String HEART_MSG_LIST = "heartMsgList";

    /**
     * Milliseconds between polls, shared by all instances; starts at 15 s, and hbTime 30 from the
     * server makes it 30000.
     */
    public static int HEART_BEAT_INTERVAL = 15000;

    public boolean isStopMonitorServer() {
        return isStopMonitorServer;
    }

    public void setStopMonitorServer(boolean isStopMonitorServer) {
        this.isStopMonitorServer = isStopMonitorServer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven by startService and stopService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            icon = intent.getIntExtra(APP_ICON_GET_INTENT, 0);
        }
        startService();
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService();
    }

    private void initService() {
        // Created but not started; an unstarted thread is not alive, so the first startService
        // replaces it with a fresh one and starts that.
        heartMsgThread = new HeartBeatThread();
        galleryService = new GalleryServiceImpl(this);
    }

    /**
     * Only starts a new thread if none is running, so repeated start requests do not create extra
     * pollers, and a thread whose loop has ended is replaced.
     */
    private void startService() {
        if (!heartMsgThread.isAlive()) {
            heartMsgThread = new HeartBeatThread();
            heartMsgThread.start();
        }
    }

    private void stopService() {
        setStopMonitorServer(true);
        heartMsgThread = null;
    }

    private void getHeartBeatList() {
        heartMsgList = galleryService.getHeartBeatListByNet();
        if (heartMsgList != null && !heartMsgList.isEmpty()) {
            // Only the first element counts; a non-positive hbTime keeps the previous interval.
            int heartBeatTime = heartMsgList.get(0).getHbTime();
            if (heartBeatTime > 0) {
                HEART_BEAT_INTERVAL = heartBeatTime * 1000;
            }

            int replyNoticeNum = heartMsgList.get(0).getReplyNoticeNum();
            int msgTotalNum = heartMsgList.get(0).getMsgTotalNum();
            int relationalNoticeNum = heartMsgList.get(0).getRelationalNoticeNum();
            if (replyNoticeNum > 0 || msgTotalNum > 0 || relationalNoticeNum > 0) {
                broadcastToReceiver(replyNoticeNum, msgTotalNum, relationalNoticeNum);
            }
        }
    }

    private void broadcastToReceiver(int replyNoticeNum, int msgTotalNum,
            int relationalNoticeNum) {
        // The action is the package name followed by SERVER_NOTIFICATION_MSG.
        Intent intent = new Intent(
                new StringBuilder().append(this.getPackageName()).append(
                        SERVER_NOTIFICATION_MSG).toString());
        intent.putExtra(REPLY_NOTICE_NUM, replyNoticeNum);
        intent.putExtra(MSG_TOTAL_NUM, msgTotalNum);
        intent.putExtra(RELATIONAL_NOTICE_NUM, relationalNoticeNum);
        intent.putExtra(APP_ICON_SEND_INTENT, icon);
        sendBroadcast(intent);
    }

    private class HeartBeatThread extends Thread {

        @Override
        public void run() {
            try {
                while (!isStopMonitorServer() && heartMsgThread == currentThread()) {
                    // A RuntimeException from one poll is logged and the loop continues; the
                    // interval is read before each sleep, so a new server value applies from the
                    // next wait.
                    try {
                        getHeartBeatList();
                    } catch (RuntimeException e) {
                        MCLogUtil.e(TAG, e.getMessage());
                    }
                    Thread.sleep(HEART_BEAT_INTERVAL);
                }
            } catch (InterruptedException inte) {
                MCLogUtil.e(TAG, inte.getMessage());
            } catch (Exception e) {
                MCLogUtil.e(TAG, e.getMessage());
            }
        }
    }
}
