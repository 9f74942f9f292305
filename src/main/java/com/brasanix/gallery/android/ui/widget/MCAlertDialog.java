/*
 * Builds and shows a confirm-and-cancel alert. createTwoButtonDialog sets the title, message and
 * two localized buttons on one AlertDialog.Builder, which the object creates on first use and
 * reuses afterwards. showDialog then creates and shows a dialog from that builder. Each later
 * createTwoButtonDialog call overwrites the texts and listeners for the next showDialog.
 */
package com.brasanix.gallery.android.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brasanix.gallery.android.util.MCGalleryResource;

/**
 * 提示框版块
 */
public class MCAlertDialog {
	private Context context;

	/**
	 * Stays null until the first createTwoButtonDialog call, so showDialog must not be called
	 * before it.
	 */
	private AlertDialog.Builder builder = null;

	private MCGalleryResource galleryResource;

	public MCAlertDialog(Context context, MCGalleryResource galleryResource) {
		this.galleryResource = galleryResource;
		this.context = context;
	}

	/**
	 * 设置提示框
	 */
	public void createTwoButtonDialog(String dialogTitleText,
			String dialogContentText,
			DialogInterface.OnClickListener cofirmClick,
			DialogInterface.OnClickListener cancelClick) {
		// The title and message must be set before the buttons are attached; both steps write into
		// the same shared builder.
		initBaseBuilder(context, dialogTitleText, dialogContentText);

		showTwoButtonAlert(cofirmClick, cancelClick);
	}

	/**
	 * 提示框设置
	 * 
	 * @param cofirmClick
	 *            确认引发事件
	 * @param cancelClick
	 *            取消引发事件
	 */
	private void showTwoButtonAlert(
			DialogInterface.OnClickListener cofirmClick,
			DialogInterface.OnClickListener cancelClick) {
		// Either listener may be null, in which case that button only closes the dialog.
		builder.setPositiveButton(
				context.getString(galleryResource
						.getStringId("mc_gallery_dialog_confirm")), cofirmClick)
				.setNegativeButton(
						context.getString(galleryResource
								.getStringId("mc_gallery_dialog_cancel")),
						cancelClick);
	}

	private void initBaseBuilder(Context context, String dialogTitleText,
			String dialogContentText) {
		// The context parameter is used only when the builder is first created; later calls keep
		// the builder from the first call.
		if (builder == null) {
			builder = new AlertDialog.Builder(context); // 先得到构造器
		}
		builder.setTitle(dialogTitleText).setMessage(dialogContentText);
	}

	/**
	 * 展示弹出框
	 */
	public void showDialog() {
		// Each call creates a new dialog from the builder's current settings, so calling it twice
		// shows two dialogs.
		builder.create().show();
	}
}
