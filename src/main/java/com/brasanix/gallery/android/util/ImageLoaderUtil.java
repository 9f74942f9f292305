/*
 * Static helpers that locate and decode cached images under a fixed brasanix/gallery/imageCache
 * directory below MCLibIOUtil.getSDCardPath, plus a lookup from file extension to compress format.
 */
package com.brasanix.gallery.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageLoaderUtil {

	public static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix"
			+ MCLibIOUtil.FS + "gallery" + MCLibIOUtil.FS + "imageCache" + MCLibIOUtil.FS;

	private ImageLoaderUtil(Context context) {
	}

	/**
	 * @param url
	 * @Description 图片本地地址
	 */
	public static String getPathName(String url) {
		// Returns the text after the last slash, so "a/b/c.png" gives "c.png"; with no slash
		// lastIndexOf is -1, and the whole string is returned.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * 获取图片类型
	 * 
	 * @param imageType
	 */
	public Bitmap.CompressFormat getImageType(String imageType) {
		// Only "png" and "jpg" are recognized, case-insensitively; anything else, including
		// "jpeg", maps to PNG.
		if (imageType.equalsIgnoreCase("png")) {
			return Bitmap.CompressFormat.PNG;
		} else if (imageType.equalsIgnoreCase("jpg")) {
			return Bitmap.CompressFormat.JPEG;
		} else {
			return Bitmap.CompressFormat.PNG;
		}
	}

	/**
	 * 图片本地缓存路径
	 * 
	 * @param icon
	 */
	public static String getImageCachePath(String icon) {
		String baseLocation = MCLibIOUtil.getSDCardPath();
		// With no external storage path there is no cache path, so callers get null.
		if(baseLocation==null) {
			return null;
		}
		String imagePath = baseLocation+ LOCAL_POSITION_DIR;
		if (!MCLibIOUtil.isDirExist(imagePath)) {
			File file = new File(imagePath);
			file.mkdirs();
		}
		// The icon name is appended directly, because LOCAL_POSITION_DIR ends with a separator.
		imagePath = imagePath + icon;

		return imagePath;
	}

	/**
	 * @Description 图片本地缓存根路径
	 */
	public static String getImageCacheBasePath() {
		String baseLocation = MCLibIOUtil.getSDCardPath();
		if(baseLocation==null) {
			return null;
		}

		return baseLocation + LOCAL_POSITION_DIR;
	}

	/**
	 * @param filePath
	 * @param sampleSize
	 * @Description 优化图片质量和大小
	 */
	public static Bitmap getBitmap(String filePath, int sampleSize) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// An inSampleSize of 4 decodes at a quarter of the width and height; BitmapFactory returns
		// null when the file cannot be decoded.
		bitmapOptions.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, bitmapOptions);
	}
}
