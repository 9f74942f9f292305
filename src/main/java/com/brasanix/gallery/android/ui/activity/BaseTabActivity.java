/*
 * Abstract base for tab screens. onCreate sets up shared resources, then calls the subclass hooks
 * initData, initViews and initWidgetActions, in that order. A heartbeat broadcast receiver is
 * registered in onStart and unregistered in onStop. Subclasses also get helpers for toasts, a
 * cancelable spinner dialog tied to an AsyncTask, Back handling that closes that dialog before the
 * activity, soft keyboard control and clearing notifications.
 */
package com.brasanix.gallery.android.ui.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brasanix.gallery.android.ui.activity.receiver.HeartBeatReceiver;
import com.brasanix.gallery.android.util.MCGalleryResource;

public abstract class BaseTabActivity extends TabActivity {
    
    /**
     * Looks up resource ids by name, so the message helpers below take resource names rather than
     * display text.
     */
    protected MCGalleryResource galleryResource;
    
    protected Intent intent;
    
    protected Handler mHandler;
    
    protected ProgressDialog myDialog;
    
    private InputMethodManager imm;
    /**
     * Built on the first start and reused in later start/stop cycles.
     */
    protected HeartBeatReceiver heartbeatReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        galleryResource = MCGalleryResource.getInstance(this);
        mHandler = new Handler();
        // Must run before setContentView, which subclasses call in initViews; requesting a window
        // feature after content is set throws, so it comes before the hooks.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hooks run in a fixed order: data, then views that may use that data, then listeners
        // that need those views.
        initData();
        initViews();
        initWidgetActions();
    }
    
    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void initWidgetActions();

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the receiver only gets broadcasts while the
        // screen is visible.
        regNotificationReceiver();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregNotificationReceiver();
    }

    protected void regNotificationReceiver() {
        if (heartbeatReceiver == null) {
            heartbeatReceiver = new HeartBeatReceiver(this);

        }
        // Both notification kinds are switched on again at each start, whatever the receiver was
        // set to before.
        heartbeatReceiver.setShowReplyNotification(true);
        heartbeatReceiver.setShowRelationalNotification(true);
        IntentFilter filter = new IntentFilter();
        // Only broadcasts whose action is this package name followed by this suffix reach the
        // receiver.
        filter.addAction(this.getPackageName()+ ".forum.service.heart.beat.notify");
        registerReceiver(heartbeatReceiver, filter);
    }

    

    protected void unregNotificationReceiver() {
        if (heartbeatReceiver != null) {
            unregisterReceiver(heartbeatReceiver);
        }
        
    }

    protected void warnMessageById(String warnMessId) {
        Toast.makeText(this, galleryResource.getStringId(warnMessId), Toast.LENGTH_SHORT).show();
    }

    protected void warnMessageByStr(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
        
    /**
     * The message is a string resource name resolved through galleryResource. The key listener
     * returns true for every key, so the dialog consumes all key events. On Back it closes the
     * dialog and cancels the task with interruption if the task has not FINISHED. For a
     * UserInfoSettingActivity.LoadAsyncTask it also closes this activity.
     */
    protected void showProgressDialog(String message, final AsyncTask task) {
        myDialog = new ProgressDialog(this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setTitle(getResources().getString(galleryResource.getStringId("mc_gallery_dialog_tip")));
        myDialog.setMessage(getResources().getString(galleryResource.getStringId(message)));
        myDialog.setIndeterminate(false);
        myDialog.setCancelable(true);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_BACK)
                { 
                    hideProgressDialog();
                    if (task !=null && task.getStatus() != AsyncTask.Status.FINISHED) {
                        task.cancel(true);
                    }
                    if(task instanceof UserInfoSettingActivity.LoadAsyncTask) {
                        BaseTabActivity.this.finish();
                    }
                }
                return true;
            } 
        });
        myDialog.show();
    }
    
    protected void hideProgressDialog() {
        // Does nothing if no dialog has been created yet; cancel also dismisses the dialog.
        if (myDialog != null)
            myDialog.cancel();
    }
    
    protected void back() {
        // A Back that comes while the dialog is showing only closes the dialog; the activity
        // finishes only when no dialog is showing.
        if ((myDialog != null) && (myDialog.isShowing()))
            hideProgressDialog();
        else
            finish();
    }
    
    /**
     * Without a focused view there is no window token to hide the keyboard from, so nothing
     * happens.
     */
    public void hideSoftKeyboard() {
        //隐藏软键盘
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    public void showSoftKeyboard() {
        //显示软键盘
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }
    
    public void showSoftKeyboard(final View view) {
        // Focus comes first so the input method has a target view to attach to.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
    
    // 清除所有的通知
    public void clearNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the heartbeat ones.
        mNotificationManager.cancelAll();
    }
}
