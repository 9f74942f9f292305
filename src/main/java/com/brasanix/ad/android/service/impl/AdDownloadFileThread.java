/*
 * Downloads an ad APK over HTTP on a background thread and reports progress, completion and
 * failure through one ongoing status-bar notification. The constructor posts the notification,
 * marks the package's download record as loading and creates MyHandler on the constructing
 * thread's looper. run() then streams the file to disk and sends DOWNLOAD_ING, DOWNLOAD_FINISH or
 * DOWNLOAD_FAIL messages. MyHandler redraws the RemoteViews from the shared downloadPercent and
 * downloadSpeed fields. On finish it marks the record over, reports the download through AdService
 * and starts the install; on failure it turns the notification into a retry prompt that broadcasts
 * the original parameters.
 */
package com.brasanix.ad.android.service.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.ui.activity.receiver.AdNotificationReceiver;
import com.brasanix.ad.android.util.ApkUtil;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.ad.android.util.MCAdResource;
import com.brasanix.ad.android.util.MCLibIOUtil;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.ad.android.util.MCStringBundleUtil;
import com.brasanix.ad.android.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The handler is bound to Looper.myLooper() at construction, so an instance must be built on a
 * thread with a prepared looper. Every notification update after that runs on that thread, not on
 * the download thread.
 */
public class AdDownloadFileThread extends Thread implements MCAdConstant{

    //Notification
    private NotificationManager nm;
    
    /**
     * A single notification object is reused for every update. Its contentView and flags are
     * changed in place and re-posted under notificationId.
     */
    private Notification notification;
    
    //RemoteView
    private RemoteViews views;
    
    //apk文件下载路径
    private String    url;
    
    //notification Id
    private int notificationId;
    
    //是否中断apk下载
    private boolean cancelUpdate = false;
    
    private Context context;
    
    private String appName;
    
    private String packageName;
    
    private MCAdResource adResource;
    
    /**
     * Holds the last percentage reported to the notification. run() writes it and MyHandler reads
     * it on the looper thread, so the value drawn is whatever the field holds when the message is
     * handled.
     */
    private int downloadPercent = 0;
    
    private File tempFile = null;
    
    /**
     * Running byte total used for the speed estimate. Unlike the local downloadCount in run(), it
     * is a field that the setter can preset.
     */
    private int downloadSize = 0;

    /**
     * Average speed in KB per second since startTime, not an instantaneous rate.
     */
    private int downloadSpeed = 0;
    
    private long startTime;
    
    private long currentTime;
    
    private int usedTime;
    
    /**
     * Persists the APK download status and sends the download report once the file is finished.
     */
    private AdService adService;
    /*
     * 构造函数  
     */  
    public AdDownloadFileThread(Context context, String url, int notificationId, String appName, String packageName) {  
        this.context = context;  
        this.url = url;  
        this.appName = appName;
        this.notificationId = notificationId;
        this.packageName = packageName;
        
        adService = new AdServiceImpl(context);
        
        // 添加一条notification
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The icon and ticker passed here are replaced by the assignments that follow.
        notification = new Notification(0, "", System.currentTimeMillis());
        
        adResource = MCAdResource.getInstance(context);
        notification.icon = android.R.drawable.stat_sys_download;// 这个参数是通知提示小图标
        String tickerText = MCStringBundleUtil.resolveString(adResource.getStringId("mc_ad_download_title"), appName, context);
        notification.tickerText = tickerText;
        // The ongoing flag keeps the notification from being cleared while the download runs; the
        // failure path swaps it for auto-cancel.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.when = System.currentTimeMillis();// //通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
        notification.defaults = Notification.DEFAULT_LIGHTS;
        
        // 通知栏显示所用到的布局文件
        views = new RemoteViews(context.getPackageName(), adResource.getLayoutId("mc_ad_download_notification"));
        // The retry button stays hidden until a failure reveals it.
        views.setViewVisibility(adResource.getViewId("mc_ad_download_refresh_btn"), View.GONE);
        
        notification.contentView = views;
        // Content intent built from an empty Intent; the failure path replaces it with the retry
        // broadcast.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, "", "", contentIntent);

        // 发出通知
        nm.notify(notificationId, notification);
        
        // 更新数据库记录，apk下载状态为1:loading
        updateAdApkModel(packageName, APK_STATUS_ING);
        
        // 创建负责更新通知的Handler，并显示初始进度
        myHandler = new MyHandler(Looper.myLooper(),context);
        // Posts an initial 0% update so the title, text and bar are filled before any bytes
        // arrive. The handler ignores msg.obj and reads downloadPercent instead.
        Message message = myHandler.obtainMessage(DOWNLOAD_ING, 0);
        myHandler.sendMessage(message);
    } 
  
    /**
     * Only logs and then delegates. The caller must still call start() after construction for
     * run() to execute.
     */
    @Override  
    public synchronized void start() {  
        super.start();  
        MCLogUtil.e("", "start");  
    }  
  
    /**
     * Streams the response to a file named by the MD5 of the URL and sends progress messages at
     * least 3 points apart, then a finish or fail message. Any exception, including a malformed
     * URL, ends in DOWNLOAD_FAIL.
     */
    @Override  
    public void run() {  
        super.run();  
        MCLogUtil.e("", "run");  
        URL urlObj = null;  
        // 将下载的文件写入到一个缓冲流中  
        BufferedInputStream bis = null;  
        HttpURLConnection conn;  
        InputStream is = null;  
  
        // 文件输出流  
        FileOutputStream fos = null;  
        // 文件输出流缓冲  
        BufferedOutputStream bos = null;  
          
        
        try {  
            // Start of the timer used for the average speed.
            startTime = System.currentTimeMillis();
            // 下载地址  
            urlObj = new URL(url);  
            // 打开连接  
            conn = HttpClientUtil.getNewHttpURLConnection(urlObj, context);   
            conn.setDoInput(true);  
            // Connect and read timeouts are both 50,000 ms, so a server that stops sending data
            // fails the download after 50 s.
            conn.setConnectTimeout(50000);  
            // 设置获取响应信息的超时时间为50秒  
            conn.setReadTimeout(50000);  
            conn.connect();  
            // 获取此连接要被下载的内容长度  
            long count = conn.getContentLength();  
            
            is = conn.getInputStream();  
  
            if (is != null) {  
                String baseLocation = MCLibIOUtil.getBaseLocalLocation(context);
                String apkPath = baseLocation + DownloadUtil.APK_DOWNLOAD_DIR;
                // Hashing the URL gives a stable file name, so downloading the same URL again
                // writes to the same path.
                String apkPathName = StringUtil.getMD5Str(url);
                
                tempFile = new File(apkPath + apkPathName);  
                
                // createNewFile returns false when the file already exists. That result is
                // ignored, and the FileOutputStream below truncates the file in either case.
                tempFile.createNewFile();  
                bis = new BufferedInputStream(is);  
                fos = new FileOutputStream(tempFile);  
                bos = new BufferedOutputStream(fos);  
                // 读取返回的内容  
                byte[] buffer = new byte[1024];  
                // 返回值  
                int readSize = 0;  
                // 已经下载的大小  
                long downloadCount = 0;  
                int percent = 0;
                
                
                
                while ((readSize = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, readSize);  
                    downloadCount += readSize;  
                    downloadSize += readSize;
                    
                    // Percent of the Content-Length; for example, 35,000 of 1,000,000 bytes gives
                    // (int)(0.035 * 100) = 3.
                    percent = (int) (((double) downloadCount / count) * 100);
                    //更新下载进度 每 3%更新一次
                    if(percent -downloadPercent >= 3){  
                        downloadPercent = percent;
                        
                        currentTime = System.currentTimeMillis();
                        usedTime = (int) ((currentTime - startTime)/1000);
                        // Clamps to 1 second so the speed division below never divides by zero
                        // during the first second.
                        if(usedTime == 0){
                            usedTime = 1;
                        }
                        MCLogUtil.e("", "percent=" + percent);
                        // Integer KB/s; for example, 2,048,000 bytes after 4 s gives 2,048,000 / 4
                        // / 1024 = 500.
                        downloadSpeed = downloadSize / usedTime / 1024;
                        Message message = myHandler.obtainMessage(DOWNLOAD_ING, percent);
                        myHandler.sendMessage(message);
                    }  
                }  
            }
           
                 
           // cancelUpdate is set only by the DOWNLOAD_FAIL handler, so the file is deleted here
           // only if a failure was handled before the stream ended.
           if (cancelUpdate) {
               tempFile.delete();
           } else {  
               // tempFile travels as msg.obj, but the handler installs from url rather than from
               // this object.
               Message message = myHandler.obtainMessage(DOWNLOAD_FINISH, tempFile);
               myHandler.sendMessage(message);
           }  
            
        } catch (Exception e) {  
            e.printStackTrace();
            // The failure text is passed as msg.obj; the handler ignores it and draws its own
            // texts.
            Message message = myHandler.obtainMessage(DOWNLOAD_FAIL, context.getResources().getString(adResource.getStringId("mc_ad_download_fail")));
            myHandler.sendMessage(message);
            
        } finally {  
            // Buffered output is flushed and closed before the raw streams. Any IOException during
            // closing is only printed.
            try {  
                if (bos != null) {  
                    bos.flush();  
                    bos.close();  
                }  
  
                if (fos != null) {  
                    fos.flush();  
                    fos.close();  
                }  
  
                if (is != null) {  
                    is.close();  
                }  
  
                if (bis != null) {  
                    bis.close();  
                }  
                
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
    }  
  
    /**
     * Applies each message from run() to the shared RemoteViews and notification on the looper
     * thread.
     */
    class MyHandler extends Handler{  
        private Context context;
          
        public MyHandler(Looper looper, Context context) {  
            super(looper);  
            this.context = context;
        }  
      
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
              
            if(msg != null){  
                switch (msg.what) {  
                // Rebuilds the title, progress text and bar from the fields rather than from
                // msg.obj. It then re-posts under the same id, so the existing notification
                // updates in place.
                case DOWNLOAD_ING:  
                    // 更新进度条  
                    String title = MCStringBundleUtil.resolveString(adResource.getStringId("mc_ad_download_title"), appName, context);
                    views.setTextViewText(adResource.getViewId("mc_ad_download_title"), title);

                    // The progress string takes two values, percent first and then KB/s.
                    String progressTxt = MCStringBundleUtil.resolveString(adResource.getStringId("mc_ad_download_progress"), 
                            new String[] { downloadPercent + "", downloadSpeed + ""}, context);  
                    views.setTextViewText(adResource.getViewId("mc_ad_download_progress_txt"), progressTxt);
                    views.setProgressBar(adResource.getViewId("mc_ad_download_progressBar"), 100, downloadPercent, false);  
                    
                    notification.contentView = views; 
                    
                    //通过manager更新
                    nm.notify(notificationId, notification);  
                    break;  
                // Runs in order: cancel the notification, mark the record over, send the download
                // report in the background, then launch the installer with the download URL.
                case DOWNLOAD_FINISH:
                    //重置downloadpercent
                    downloadPercent = 0;
                    //删除notification
                    nm.cancel(notificationId);
                    
                    // 更新apk状态信息
                    updateAdApkModel(packageName, APK_STATUS_OVER);
                    //执行数据库请求，完成后台下载任务记录
                    new DownloadAsyncTask().execute(new String[]{packageName});
                    
                    // 安装APP
                    ApkUtil.installApk(context, url);
                      
                    break;
                // Sets cancelUpdate so run() deletes the file if it reaches its end check later.
                // It also marks the record over and turns the notification into a dismissible
                // retry prompt.
                case DOWNLOAD_FAIL:
                    // 中断下载
                    cancelUpdate = true;
                    
                    updateAdApkModel(packageName, APK_STATUS_OVER);
                    
                    // apk提示文字更新
                    String retryTitle = MCStringBundleUtil.resolveString(adResource.getStringId("mc_ad_redownload_title"),
                            appName, context);
                    views.setTextViewText(adResource.getViewId("mc_ad_download_title"),
                            retryTitle);
                    
                    views.setTextViewText(adResource.getViewId("mc_ad_download_progress_txt"), context.getResources().getString(adResource.getStringId("mc_ad_download_check")));
                    views.setViewVisibility(adResource.getViewId("mc_ad_download_refresh_btn"), View.VISIBLE);
                    
                    // Replaces FLAG_ONGOING_EVENT, so the user can now clear the notification and
                    // a tap dismisses it.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    
                 // 设置下载中断，若要重新下载，点击刷新按钮
                    Intent retryIntent = new Intent(context.getPackageName()+ AdNotificationReceiver.NOTIFICATION_RECEIVER);
                    // The retry broadcast carries all four constructor arguments, so the receiver
                    // can start an identical download.
                    retryIntent.putExtra(RELOAD_URL, url);
                    retryIntent.putExtra(RELOAD_NOTIFICATION_ID, notificationId);
                    retryIntent.putExtra(RELOAD_APP_NAME, appName);
                    retryIntent.putExtra(RELOAD_PACKAGE_NAME, packageName);
                    // Using notificationId as the request code keeps a separate PendingIntent per
                    // download. FLAG_UPDATE_CURRENT refreshes the extras of one that already
                    // exists.
                    PendingIntent contentIntent = PendingIntent.getBroadcast(context, notificationId, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    //刷新按钮监听
                    views.setOnClickPendingIntent(adResource.getViewId("mc_ad_download_refresh_btn"), contentIntent);
                    
                    // Makes a tap on the whole notification send the same retry broadcast as the
                    // button.
                    notification.setLatestEventInfo(context, "", "", contentIntent);
                    notification.contentView = views; 
                    
                    // 更新通知
                    nm.notify(notificationId, notification);
                    break;
                }  
            }  
              
        }  
          
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(int downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }
    
    /**
     * Thin wrapper over the status update. It is used with the loading status at start and with
     * the over status on finish or failure.
     */
    private void updateAdApkModel(String packageName, int status){
        adService.updateAdDLApkModel(packageName, status);
    }
    
    /**
     * Sends the download report off the looper thread because AdService.downloadAd makes a network
     * request; params[0] is the package name.
     */
    private class DownloadAsyncTask extends AsyncTask<String, Void, Void>{

        @Override  
        protected Void doInBackground(String... params) {  
            String packageName = params[0];
            // Looks up the stored record by package; when none is stored, nothing is sent.
            AdApkModel adApkModel = adService.getAdDLApkModel(packageName);
            if(adApkModel != null){
                // haveSend false marks a first attempt, so a failed report is stored in the finish
                // table for a later resend.
                adService.downloadAd(adApkModel, false);
            }
            return null;
        }
        
    }
  
    /**
     * Assigned in the constructor before the first message is sent, which run() depends on.
     */
    private MyHandler myHandler;
}
