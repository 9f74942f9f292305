/*
 * Adds a preview and upload stage on top of photo selection. A chosen photo is shown in
 * previewBox, can be rotated in 90-degree steps, and on confirm is compressed to compressPath and
 * uploaded in the background. uploadType decides whether it goes up as a user icon or a gallery
 * image. The result sets iconPath or imageUploadInfoModel and uploadSucc, then updateUIAfterUpload
 * lets the subclass refresh. initViews must run before initWidgetActions, because the listeners
 * use the views it finds.
 */
package com.brasanix.gallery.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasanix.gallery.android.model.ImageUploadInfoModel;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.UserService;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.service.impl.UserServiceImpl;
import com.brasanix.gallery.android.util.ImageUtil;
import com.brasanix.gallery.android.util.MCGalleryErrorUtil;

/**
 * 预览图片Activity类
 */

public abstract class BasePhotoPreviewActivity extends BasePhotoActivity {
	private RelativeLayout previewBox;
	private ImageButton leftRotateBtn;

	private ImageButton rightRotateBtn;

	protected ImageButton closeBtn;

	private ImageButton sureBtn;

	protected Bitmap bitmap;

	protected AlertDialog.Builder exitAlertDialog;

	protected ImageUploadInfoModel imageUploadInfoModel;

	private ImageView previewImg;
	/**
	 * Tags that select the upload call in UploadAsyncTask; uploads go as icons unless setImgType
	 * is called.
	 */
	private int ICON_UPLOAD = 1;
	private int IMG_UPLOAD = 2;
	private int uploadType = ICON_UPLOAD;

	/**
	 * Negative turns counter-clockwise and positive turns clockwise, one quarter turn per press.
	 */
	private static final int leftDegrees = -90;
	private static final int rightDegrees = 90;

	protected String iconPath;

	/**
	 * Starts true and is set false only by the failure paths in onPostExecute; nothing in this
	 * class sets it back to true.
	 */
	protected boolean uploadSucc = true;

	public int getUploadType() {
		return uploadType;
	}

	public void setIconType() {
		this.uploadType = ICON_UPLOAD;
	}

	public void setImgType() {
		this.uploadType = IMG_UPLOAD;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Views are found by resource name through galleryResource rather than by a generated R
		// id.
		previewBox = (RelativeLayout) findViewById(galleryResource
				.getViewId("mc_gallery_user_preview_box"));
		previewImg = (ImageView) findViewById(galleryResource
				.getViewId("mc_gallery_user_preview_img"));
		leftRotateBtn = (ImageButton) findViewById(galleryResource
				.getViewId("mc_gallery_rotate_left_btn"));
		rightRotateBtn = (ImageButton) findViewById(galleryResource
				.getViewId("mc_gallery_rotate_right_btn"));
		closeBtn = (ImageButton) findViewById(galleryResource
				.getViewId("mc_gallery_close_btn"));
		sureBtn = (ImageButton) findViewById(galleryResource
				.getViewId("mc_gallery_sure_btn"));

		// The builder is prepared here so that onKeyDown can show it without building it again.
		initExitAlertDialog();
	}

	protected void initExitAlertDialog() {
		exitAlertDialog = new AlertDialog.Builder(this)
				.setTitle(galleryResource.getStringId("mc_gallery_dialog_tip"))
				.setMessage(
						galleryResource
								.getStringId("mc_gallery_warn_photo_title"));
		// Cancel leaves without saving and OK saves first; both actions are supplied by the
		// subclass.
		exitAlertDialog.setNegativeButton(
				galleryResource.getStringId("mc_gallery_warn_photo_cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						exitNoSaveEvent();
					}
				});
		exitAlertDialog.setPositiveButton(
				galleryResource.getStringId("mc_gallery_warn_photo_ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exitSaveEvent();
					}
				});
	}

	@Override
	protected void initWidgetActions() {
		super.initWidgetActions();

		// Setting a listener makes the overlay clickable, so touches on it are consumed and do not
		// reach the views underneath.
		previewBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		leftRotateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rotated result replaces the bitmap field, so later rotations and the upload
				// use it; it is shown only if usable.
				bitmap = ImageUtil.rotateBitmap(bitmap, leftDegrees);
				if (bitmap != null && !bitmap.isRecycled()) {
					previewImg.setImageBitmap(bitmap);
				}
			}
		});

		rightRotateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bitmap = ImageUtil.rotateBitmap(bitmap, rightDegrees);
				if (bitmap != null && !bitmap.isRecycled()) {
					previewImg.setImageBitmap(bitmap);
				}
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing hides the overlay and deletes the temp files, but bitmap keeps its
				// current value.
				previewBox.setVisibility(View.GONE);
				clearTempFile();
			}
		});

		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An AsyncTask can run only once, so each press creates a new task.
				new UploadAsyncTask().execute();
			}
		});
	}

	/**
	 * 退出时检查是否有改动
	 * 
	 * @return 是否有未保存的改动
	 */
	protected abstract boolean exitCheckChanged();

	/**
	 * 选择保存退出
	 */
	protected abstract void exitSaveEvent();

	/**
	 * 选择不保存退出
	 */
	protected abstract void exitNoSaveEvent();

	/**
	 * 上传成功后更新UI
	 */
	protected abstract void updateUIAfterUpload();

	/**
	 * 读取本地相册或者相册成功之后需要做的事情
	 */
	@Override
	protected void doSomethingAfterSelectedPhoto() {
		// If the loaded bitmap is recycled, nothing is shown and no warning appears; only a null
		// bitmap warns.
		bitmap = getPreviewBitmap(path);
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				previewBox.setVisibility(View.VISIBLE);
				previewImg.setImageBitmap(bitmap);
			}
		} else {
			warnMessageById("mc_gallery_user_photo_select_error");
		}
	}

	/***
	 * 上传图片异步请求
	 */
	class UploadAsyncTask extends AsyncTask<String, Void, Object> {
		@Override
		protected void onPreExecute() {
			showProgressDialog("mc_gallery_warn_upload_img", this);
		}

		@Override
		protected Object doInBackground(String... params) {
			// The compressed file must be written before either upload call, because both read
			// compressPath.
			getUploadingBitmap(bitmap);
			UserService userService = new UserServiceImpl(
					BasePhotoPreviewActivity.this);
			GalleryService galleryService = new GalleryServiceImpl(
					BasePhotoPreviewActivity.this);
			// Only the two setters change uploadType, so one of the two branches always runs.
			if (getUploadType() == IMG_UPLOAD) {
				return galleryService.uploadImg(compressPath);
			} else if (getUploadType() == ICON_UPLOAD) {
				return userService.uploadIcon(compressPath);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			hideProgressDialog();
			if (result != null) {
				if (result instanceof String) {
					String path = (String) result;
					// A string starting with "#" carries an error code after the mark; for example
					// "#42" gives "42", which is converted to a message. A bare "#" gives an empty
					// code: no warning, and uploadSucc is unchanged.
					if (path.startsWith("#")) {
						String errorCode = path.substring(
								path.indexOf("#") + 1, path.length());
						if (errorCode != null && !errorCode.equals("")) {
							uploadSucc = false;
							warnMessageByStr(MCGalleryErrorUtil
									.convertErrorCode(
											BasePhotoPreviewActivity.this,
											errorCode));
						}
					} else {
						warnMessageById("mc_gallery_user_photo_upload_succ");
					}

					// Set for any string result, including one that starts with "#".
					iconPath = path;
				} else if (result instanceof ImageUploadInfoModel) {
					warnMessageById("mc_gallery_user_photo_upload_image_succ");
					imageUploadInfoModel = (ImageUploadInfoModel) result;
				}
			} else {
				uploadSucc = false;
				warnMessageById("mc_gallery_user_photo_select_error");
			}
			// Every outcome hides the preview and replaces bitmap with a compressed version before
			// the subclass updates its UI.
			previewBox.setVisibility(View.GONE);

			bitmap = getUploadedBitmap(bitmap);

			updateUIAfterUpload();
		}
	}

	/**
	 * 返回
	 */
	protected boolean backEventClickListener() {
		// Returns false after closing an open preview, so back is used up there, and true when no
		// preview is open, so the caller goes on to the exit check.
		if (previewBox.getVisibility() == View.VISIBLE) {
			previewBox.setVisibility(View.GONE);
			clearTempFile();
			clearMemory();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled, so the activity never finishes through the default
		// back path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backEventClickListener()) {
				if (exitCheckChanged()) {
					exitAlertDialog.show();
				} else {
					exitNoSaveEvent();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
