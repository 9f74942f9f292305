/*
 * Base fragment whose onCreate sets up resource lookup, two service objects, a Handler, the input
 * method manager and screen metrics. It offers helpers for toasts, a cancellable progress dialog,
 * registering the HeartBeatReceiver, the soft keyboard and clearing notifications. Helpers that
 * use galleryResource, imm or the services rely on onCreate having run, so subclasses call
 * super.onCreate first, as MyFragment does. Registering and unregistering the receiver are
 * separate calls that a subclass must pair itself.
 */
package com.brasanix.gallery.android.ui.activity.fragment;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.InfoService;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.service.impl.InfoServiceImpl;
import com.brasanix.gallery.android.ui.activity.receiver.HeartBeatReceiver;
import com.brasanix.gallery.android.util.MCGalleryResource;
import com.brasanix.gallery.android.util.MCLogUtil;
import com.brasanix.gallery.android.util.PhoneUtil;

public class BaseFragment extends Fragment{

    protected int type = 2;
    protected int screenWidth;
    protected int screenHeight;
    protected float density;
    protected MCGalleryResource galleryResource; 
    protected Handler mHandler;
    protected ProgressDialog myDialog;
    private InputMethodManager imm;
    protected GalleryService galleryService;
    protected InfoService infoService;
    protected HeartBeatReceiver heartbeatReceiver = null;
    protected Intent intent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        galleryResource = MCGalleryResource.getInstance(getActivity());
        galleryService = new GalleryServiceImpl(getActivity());
        infoService = new InfoServiceImpl(getActivity());
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread.
        mHandler = new Handler();
        imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        density = PhoneUtil.getDisplayDensity(getActivity());
        screenWidth = PhoneUtil.getDisplayWidth(getActivity());
        screenHeight = PhoneUtil.getDisplayHeight(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Fragment's default implementation returns null, so this base class has no view of its
        // own; subclasses such as MyFragment override this to inflate one.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    protected void warnMessageById(String warnMessId){
        // The argument is a resource name, not an id: galleryResource.getStringId turns it into
        // the id that the toast shows.
        Toast.makeText(getActivity(),
                galleryResource.getStringId(warnMessId), Toast.LENGTH_SHORT)
                .show();
    }
    
    protected void warnMessageByStr(String message){
        Toast.makeText(getActivity(),
                message, 
                Toast.LENGTH_SHORT).show();
    }
    
    protected void regNotificationReceiver() {
        MCLogUtil.i("BaseActivity", "regNotificationReceiver");
        // The receiver is created once and reused on later calls, and both notification flags are
        // set again on each registration.
        if (heartbeatReceiver == null) {
            heartbeatReceiver = new HeartBeatReceiver(getActivity());
        }
        heartbeatReceiver.setShowReplyNotification(true);
        heartbeatReceiver.setShowRelationalNotification(true);
        IntentFilter filter = new IntentFilter();
        // The action is the package name plus a fixed suffix, so only broadcasts sent with that
        // same package-specific action reach this receiver.
        filter.addAction(getActivity().getPackageName()
                + ".forum.service.heart.beat.notify");
        getActivity().registerReceiver(heartbeatReceiver, filter);
    }
    
    protected void unregNotificationReceiver() {
        // The field is not reset after unregistering, so a later regNotificationReceiver reuses
        // the same receiver object.
        if (heartbeatReceiver != null) {
            getActivity().unregisterReceiver(heartbeatReceiver);
        }
    }
    
    
    protected void showProgressDialog(String messageId, final AsyncTask task) {
        myDialog = new ProgressDialog(getActivity());
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setTitle(getResources().getString(
                galleryResource.getStringId("mc_gallery_dialog_tip")));
        myDialog.setMessage(getResources().getString(
                galleryResource.getStringId(messageId)));
        myDialog.setIndeterminate(false);
        myDialog.setCancelable(true);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Back key closes the dialog and cancels the running task
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideProgressDialog();
                    if (task != null
                            && task.getStatus() != AsyncTask.Status.FINISHED) {
                        // cancel(true) lets the task's thread be interrupted; a task that has
                        // already finished is left alone.
                        task.cancel(true);
                    }
                }
                // Returning true consumes every key event, not just Back, so no key reaches the
                // dialog's default handling.
                return true;
            }
        });
        myDialog.show();
    }

    protected void hideProgressDialog() {
        if (myDialog != null) {
            // cancel rather than dismiss, so any cancel listener on the dialog runs as well.
            myDialog.cancel();
        }
    }
    
    protected void back() {
        // Only an open dialog is closed here. When none is showing the method does nothing, and
        // any further back handling is left to the caller.
        if (myDialog != null && myDialog.isShowing()) {
            hideProgressDialog();
            return;
        }
    }
    
    public void hideSoftKeyboard() {
        // Needs a focused view in the activity, because its window token is what the input method
        // manager hides the keyboard for.
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    public void showSoftKeyboard() {
        imm.showSoftInput(getActivity().getCurrentFocus(),
                InputMethodManager.SHOW_FORCED);
    }
    
    
    public void showSoftKeyboard(View view) {
        // Focus is requested first so that this view is the target the input method manager opens
        // the keyboard for.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
    
    public void clearNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only those raised through
        // the heartbeat receiver.
        mNotificationManager.cancelAll();
    }

}
