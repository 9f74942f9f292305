/*
 * Fragment-based counterpart of the plain base activity, with the same setup order, heartbeat
 * receiver lifetime, toast, progress dialog and keyboard helpers, plus a GalleryService and the
 * support FragmentManager. Fragment changes go through small helpers that each open a new
 * transaction in the shared fragmentTransaction field, apply one operation, push it on the back
 * stack and commit at once. The back key is replaced by an exit confirmation that either sends the
 * user to the home screen or finishes and ends the process, depending on an ad loading check.
 * Instance state is not saved.
 */
package com.brasanix.gallery.android.ui.activity;

import android.app.AlertDialog;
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.impl.GalleryAdServiceImpl;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.ui.activity.receiver.HeartBeatReceiver;
import com.brasanix.gallery.android.util.MCGalleryResource;

public abstract class BaseFragmentActivity extends FragmentActivity {

	protected Handler mHandler;
	protected ProgressDialog myDialog;
	protected Intent intent;
	protected String appKey;
	protected MCGalleryResource galleryResource;
	protected GalleryService galleryService;
	protected HeartBeatReceiver heartbeatReceiver = null;
	private InputMethodManager imm;
	protected FragmentManager fragmentManager;
	protected FragmentTransaction fragmentTransaction = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		galleryResource = MCGalleryResource.getInstance(this);
		galleryService = new GalleryServiceImpl(this);
		mHandler = new Handler();
		// Requested before the init hooks because subclasses set their content view in initViews,
		// and a window feature must come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		imm= (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		
		appKey = new GalleryAdServiceImpl(this).getForumKey();

		// Set before the hooks so initViews can already add or show fragments through the helpers
		// below.
		fragmentManager = getSupportFragmentManager();
		initData();
		initViews();
		initWidgetActions();
	
	}

	@Override
	protected void onStart() {
		super.onStart();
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
		// Created once and kept after onStop unregisters it, so each onStart registers the same
		// instance again.
		if (heartbeatReceiver == null) {
			heartbeatReceiver = new HeartBeatReceiver(this);

		}

		heartbeatReceiver.setShowReplyNotification(true);
		heartbeatReceiver.setShowRelationalNotification(true);
		IntentFilter filter = new IntentFilter();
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
				// Back closes the dialog, cancels an unfinished task with interruption, and
				// finishes the activity when the task is the user-info loader.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideProgressDialog();
					if (task != null
							&& task.getStatus() != AsyncTask.Status.FINISHED) {
						task.cancel(true);
					}
					if (task instanceof UserInfoSettingActivity.LoadAsyncTask) {
						BaseFragmentActivity.this.finish();
					}
				}
				// Every key event is consumed, so keys other than back are ignored while the
				// dialog shows.
				return true;
			}
		});
		myDialog.show();
	}

	protected void hideProgressDialog() {
		if (myDialog != null) {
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
		// onBackPressed is overridden below, so this runs only where a subclass calls it; a
		// visible progress dialog is closed first, otherwise the activity finishes.
		if (myDialog != null && myDialog.isShowing()) {
			hideProgressDialog();
		} else {
			finish();
		}

	}

	public void hideSoftKeyboard() {
		// Skips the call when no view has focus, since getCurrentFocus returns null then.
		if (this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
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
		nm.cancel(HeartBeatReceiver.MSG_TOTAL_NUM_ID);
		nm.cancel(HeartBeatReceiver.RELATIONAL_NOTICE_NUM_ID);
		nm.cancel(HeartBeatReceiver.REPLY_NOTICE_NUM_ID);

	}
	

	protected FragmentTransaction getFragmentTransaction() {
		// Each call begins a fresh transaction, because a transaction can be committed only once.
		return fragmentManager.beginTransaction();
	}

	protected void showFragment(Fragment fragment) {
		// getTransaction must come before the operation and commitChange after it, since all three
		// share the fragmentTransaction field.
		getTransaction();
		fragmentTransaction.show(fragment);
		commitChange();
	}

	protected void hideFragment(Fragment fragment) {
		getTransaction();
		fragmentTransaction.hide(fragment);
		commitChange();
	}

	protected void showFragmentWidthAnimation(Fragment fragment,
			String startAnimName, String endAnimName) {
		getTransaction();
		// Names are resolved to anim resource ids; the first animates the entering fragment, the
		// second the exiting one.
		fragmentTransaction.setCustomAnimations(
				galleryResource.getAnimId(startAnimName),
				galleryResource.getAnimId(endAnimName));
		fragmentTransaction.show(fragment);
		commitChange();
	}

	protected void hideFragmentWidthAnimation(Fragment fragment,
			String startAnimName, String endAnimName) {
		getTransaction();
		fragmentTransaction.setCustomAnimations(
				galleryResource.getAnimId(startAnimName),
				galleryResource.getAnimId(endAnimName));
		fragmentTransaction.hide(fragment);
		commitChange();

	}

	protected void addFragment(int viewId, Fragment fragment) {
		getTransaction();
		fragmentTransaction.add(viewId, fragment);
		commitChange();
	}



	protected void removeFragment(Fragment fragment) {
		getTransaction();
		fragmentTransaction.remove(fragment);
		commitChange();
	}

	private void getTransaction() {
		fragmentTransaction = getFragmentTransaction();
	}

	private void commitChange() {
		// Pushed with no name, so each helper call becomes one back stack entry that a pop undoes;
		// commit schedules the change rather than running it at once.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	private AlertDialog.Builder exitDialog;
	/**
	 * Because super is not called, the back key never pops the entries pushed by commitChange and
	 * always shows this exit dialog.
	 */
	@Override
	public void onBackPressed() {
		exitDialog =new AlertDialog.Builder(this);
		exitDialog.setTitle(getStringByName("mc_gallery_dialog_tip"));
		exitDialog.setMessage(getStringByName("mc_gallery_home_page_exit_text"));
		exitDialog.setPositiveButton(getStringByName("mc_gallery_dialog_confirm"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When the ad helper reports loading, the app is moved behind the home screen and
				// keeps running; otherwise the activity finishes and System.exit(0) ends the whole
				// process.
				if (MCAdExhibitionHelper.checkIsLoading(getApplicationContext())) {
				Intent home_intent = new Intent(Intent.ACTION_MAIN);
				home_intent.addCategory(Intent.CATEGORY_HOME);
					home_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					BaseFragmentActivity.this.startActivity(home_intent);
				} else {
					BaseFragmentActivity.this.finish();
					System.exit(0);
				}				
			}
		});
		exitDialog.setNegativeButton(getStringByName("mc_gallery_dialog_cancel"),new DialogInterface.OnClickListener() {
			
			// Cancel only closes the dialog.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		exitDialog.create().show();
	}
	
	/**
	 * Empty body without a super call, so neither view state nor fragment state is written to
	 * outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	};
	
	protected String getStringByName(String strName) {
		// Converts a resource name to its string id via galleryResource and loads the text.
		return getString(galleryResource.getStringId(strName));
	}

}
