/*
 * Lets the user take a photo with the camera or pick one from the gallery, then passes the
 * resulting file path to a subclass. initData builds two fixed temp-file paths in the upload
 * directory and creates that directory: one for the camera output and one for the compressed
 * upload copy. Each listener deletes the old temp files, then starts the external activity for a
 * result. onActivityResult accepts a result from either source only with RESULT_OK, then calls
 * doSomethingAfterSelectedPhoto or warns and cleans up. initData must run before any listener or
 * clearTempFile.
 */
package com.brasanix.gallery.android.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.util.ImageUtil;
import com.brasanix.gallery.android.util.MCLibIOUtil;
import com.brasanix.gallery.android.util.MCLogUtil;

import java.io.File;

/**
 * 编辑图片Activity类
 * 
 */

public abstract class BasePhotoTabActivity extends BaseTabActivity implements
		MCConstant {
	/**
	 * Starts and ends with a separator, so base location + this + file name forms a complete file
	 * path.
	 */
	private static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS
			+ "brasanix" + MCLibIOUtil.FS + "gallery" + MCLibIOUtil.FS
			+ "upload" + MCLibIOUtil.FS;

	/**
	 * Source image path from the latest activity result; null when the result was cancelled or
	 * unusable.
	 */
	protected String path = null;

	/**
	 * Written by getUploadingBitmap and deleted by clearTempFile.
	 */
	protected String compressPath;

	/**
	 * Fixed target the camera app is asked to write into, reused for every shot.
	 */
	protected String cameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData() {
		String baseLocation = MCLibIOUtil.getBaseLocalLocation(this);
		compressPath = baseLocation + LOCAL_POSITION_DIR
				+ "brasanix_gallery_compress_img.jpg";
		cameraPath = baseLocation + LOCAL_POSITION_DIR
				+ "brasanix_gallery_camera_img.jpg";

		// 创建图片上传临时目录
		String uploadPath = baseLocation + LOCAL_POSITION_DIR;
		// The directory must exist before the camera app can write into it.
		if (!MCLibIOUtil.isDirExist(uploadPath)) {
			MCLibIOUtil.makeDirs(uploadPath);
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initWidgetActions() {

	}

	/**
	 * 拍照
	 */
	protected void cameraPhotoListener() {
		// Removing the previous capture first means a later file.exists() check reflects only this
		// shot.
		clearTempFile();

		File file = new File(cameraPath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT asks the camera app to save the full image at cameraPath.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/**
	 * 从相册选取
	 */
	protected void localPhotoListener() {
		clearTempFile();

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, LOCAL_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == TAKE_PHOTO) {
				if (resultCode == RESULT_OK) {
					path = cameraPath;
					File file = new File(path);
					// If no file was written but the extras carry image bytes under "bytes", they
					// are saved to cameraPath. A failed save returns with no warning.
					if (!file.exists() && data != null) {
						if (data.getExtras() != null) {
							byte[] b = data.getExtras().getByteArray("bytes");
							boolean flag = MCLibIOUtil.saveFile(b, cameraPath);
							if (!flag) {
								return;
							}
						}
					}
				} else {
					path = null;
				}
			} else if (requestCode == LOCAL_PHOTO) {
				if (resultCode == RESULT_OK) {
					// The returned content Uri is queried for its DATA column to get a file path.
					// An empty cursor makes getString throw, and the catch below handles that.
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
				} else {
					path = null;
				}
			}
			// A cancelled camera shot or gallery pick leaves path null. That leads to the warning and
			// removes the temp files.
			if (path != null) {
				doSomethingAfterSelectedPhoto();
			} else {
				MCLogUtil.e("BasePhotoActivity", "onActivityResult");
				warnMessageById("mc_gallery_user_photo_select_error");
				clearTempFile();
			}
		} catch (Exception e) {
			clearTempFile();
			warnMessageById("mc_gallery_user_photo_select_error");
		}
	}

	/**
	 * 选该片成功后的动作
	 */
	protected abstract void doSomethingAfterSelectedPhoto();

	/**
	 * 删除临时文件
	 */
	protected void clearTempFile() {
		// Needs initData to have run, because new File(null) throws.
		File cameraFile = new File(cameraPath);
		File compress = new File(compressPath);
		if (cameraFile.exists()) {
			cameraFile.delete();
		}
		if (compress.exists()) {
			compress.delete();
		}
	}

	/**
	 * 根据路径获取预览图片
	 * 
	 * @param path
	 * @return
	 */
	protected Bitmap getPreviewBitmap(String path) {
		return ImageUtil.getBitmapFromMedia(this, path);
	}

	/**
	 * 获取用于图片上传的缓存图片
	 * 
	 * @param bitmap
	 */
	protected void getUploadingBitmap(Bitmap bitmap) {
		// Writes the compressed copy to compressPath for the upload step to read.
		ImageUtil.compressBitmap(compressPath, bitmap, 100,
				3, this);
	}

	/**
	 * 获取压缩后的图片
	 * 
	 * @param bitmap
	 * @return
	 */
	protected Bitmap getUploadedBitmap(Bitmap bitmap) {
		// Returns a compressed in-memory bitmap and writes no file.
		return ImageUtil.compressBitmap(bitmap, 3, this);
	}

	/***
	 * 清空缓存
	 */
	protected abstract void clearMemory();

}
