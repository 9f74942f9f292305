/*
 * Base for the app's plain activities. onCreate prepares the shared helpers (resource lookup,
 * handler, forum key, input manager) and then calls the subclass hooks initData, initViews and
 * initWidgetActions in that order. Between onStart and onStop a heartbeat broadcast receiver is
 * registered so reply and relational notifications can be shown, and onResume runs an ad receiver
 * check. Subclasses also get toast helpers, a progress dialog tied to an AsyncTask, soft keyboard
 * helpers and a way to clear the receiver's notifications.
 */
package com.brasanix.gallery.android.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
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

import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.gallery.android.service.impl.GalleryAdServiceImpl;
import com.brasanix.gallery.android.ui.activity.receiver.HeartBeatReceiver;
import com.brasanix.gallery.android.util.MCGalleryResource;
import com.brasanix.gallery.android.util.MCLogUtil;

public abstract class BaseActivity extends Activity {

	protected Handler mHandler;
	protected ProgressDialog myDialog;
	protected Intent intent;
	protected String appKey;
	protected MCGalleryResource galleryResource;
	protected HeartBeatReceiver heartbeatReceiver = null;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		galleryResource = MCGalleryResource.getInstance(this);
		mHandler = new Handler();
		// Requested before the init hooks run, because a window feature must be set before
		// setContentView, which subclasses call from initViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		appKey = new GalleryAdServiceImpl(this).getForumKey();

		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// The hooks run last so galleryResource, mHandler, appKey and imm are already set when
		// subclasses use them.
		initData();
		initViews();
		initWidgetActions();
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so notifications are handled only while the
		// activity is visible; each start registers again.
		regNotificationReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MCAdExhibitionHelper.checkReceiver(this);
		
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

	/**
	 * 注册心跳通知广播接收器
	 */
	protected void regNotificationReceiver() {
		MCLogUtil.i("BaseActivity", "regNotificationReceiver");
		// The receiver is created once and kept after unregistering, so later starts reuse the
		// same instance.
		if (heartbeatReceiver == null) {
			heartbeatReceiver = new HeartBeatReceiver(this);
		}

		heartbeatReceiver.setShowReplyNotification(true);
		heartbeatReceiver.setShowRelationalNotification(true);
		IntentFilter filter = new IntentFilter();
		// Only broadcasts whose action is the package name plus this suffix reach the receiver.
		filter.addAction(getPackageName() + ".forum.service.heart.beat.notify");
		registerReceiver(heartbeatReceiver, filter);
	}
	

	/**
	 * 注销心跳通知广播接收器
	 */
	protected void unregNotificationReceiver() {
		if (heartbeatReceiver != null) {
			unregisterReceiver(heartbeatReceiver);
		}
	}

	protected void warnMessageById(String warnMessId) {
		// The resource name is turned into a string id, which Toast accepts directly.
		Toast.makeText(this, galleryResource.getStringId(warnMessId),
				Toast.LENGTH_SHORT).show();
	}

	protected void warnMessageByStr(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	protected void showProgressDialog(String stringName, final AsyncTask task) {
		myDialog = new ProgressDialog(this);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setTitle(getResources()
				.getString(galleryResource.getStringId("mc_gallery_dialog_tip")));
		myDialog.setMessage(getResources().getString(
				galleryResource.getStringId(stringName)));
		myDialog.setIndeterminate(false);
		myDialog.setCancelable(true);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The back key closes the dialog, cancels the task with interruption if it has not
				// finished, and closes the whole activity when the task is the user-info loader.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideProgressDialog();
					if (task != null
							&& task.getStatus() != AsyncTask.Status.FINISHED) {
						task.cancel(true);
					}
					if (task instanceof UserInfoSettingActivity.LoadAsyncTask) {
						BaseActivity.this.finish();
					}
				}
				// Returning true consumes every key event, so keys other than back do nothing
				// while the dialog is up.
				return true;
			}
		});
		myDialog.show();
	}

	protected void hideProgressDialog() {
		if (myDialog != null) {
			// Only a null dialog is skipped; cancel is still called on a dialog that is already
			// closed.
			myDialog.cancel();
		}
	}

	protected abstract void initData();

	protected abstract void initViews();

	protected abstract void initWidgetActions();

	/**
	 * 处理返回逻辑：有进度框时先关闭进度框，否则结束页面
	 */
	protected void back() {
		// Back first dismisses a visible progress dialog; only a back with no dialog showing
		// finishes the activity.
		if (myDialog != null && myDialog.isShowing()) {
			hideProgressDialog();
		} else {
			finish();
		}

	}

	public void hideSoftKeyboard() {
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showSoftKeyboard() {
		imm.showSoftInput(this.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
	}

	public void showSoftKeyboard(View view) {
		view.requestFocus();
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public void clearNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the three notification ids that HeartBeatReceiver uses.
		nm.cancel(HeartBeatReceiver.MSG_TOTAL_NUM_ID);
		nm.cancel(HeartBeatReceiver.RELATIONAL_NOTICE_NUM_ID);
		nm.cancel(HeartBeatReceiver.REPLY_NOTICE_NUM_ID);

	}
}
