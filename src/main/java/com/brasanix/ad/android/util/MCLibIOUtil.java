/*
 * Path and file helpers built on java.io.File and Environment, which choose the storage root by SD
 * card state.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * File helpers of the ad SDK.
 */
public class MCLibIOUtil {

	public static final String FS = File.separator;

	/**
	 * The root the SDK stores files under, without a trailing separator: the SD card when it is
	 * mounted, otherwise the app's internal files directory.
	 */
	public static String getBaseLocalLocation(Context context) {
		// When the card is not mounted read-write, including when it is mounted read-only, files
		// go to internal storage.
		if (getExternalStorageState()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return context.getFilesDir().getAbsolutePath();
	}

	public static boolean isDirExist(String path) {
		File file = new File(path);
		return file.exists() && file.isDirectory();
	}

	public static boolean makeDirs(String path) {
		// mkdirs returns false when the directory already exists, so check isDirExist first to
		// tell that case from a failure.
		return new File(path).mkdirs();
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static int getFileSize(File file) {
		// The long length is cast to int, so sizes above 2147483647 bytes do not fit. A missing
		// file gives 0.
		return (int) file.length();
	}

	/**
	 * True when the SD card is mounted read-write.
	 */
	public static boolean getExternalStorageState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

}
