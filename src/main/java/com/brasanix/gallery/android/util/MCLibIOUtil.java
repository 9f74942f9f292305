package com.brasanix.gallery.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local files: where the app keeps them, folders, saving, and the system gallery.
 */
public class MCLibIOUtil {

    public static final String FS = File.separator;

    private static final String TAG = "MCLibIOUtil";

    /**
     * The SD card when one is mounted, otherwise the app's own files folder.
     */
    public static String getBaseLocalLocation(Context context) {
        String sdCardPath = getSDCardPath();
        if (sdCardPath != null) {
            return sdCardPath;
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Path of the mounted SD card, or null when there is none.
     */
    public static String getSDCardPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    public static boolean isDirExist(String path) {
        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    public static boolean makeDirs(String path) {
        File file = new File(path);
        return file.mkdirs() || file.isDirectory();
    }

    /**
     * Writes the bytes to the file at path, replacing it. False when nothing could be written.
     */
    public static boolean saveFile(byte[] data, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (Exception e) {
            MCLogUtil.e(TAG, "saveFile " + e.toString());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MCLogUtil.e(TAG, "saveFile " + e.toString());
                }
            }
        }
    }

    /**
     * Adds the image file to the system gallery under the given name.
     */
    public static boolean addToSysGallery(Activity activity, String fileAbsolutePath,
            String fileName) {
        try {
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                    fileAbsolutePath, fileName, null);
            return uri != null;
        } catch (Exception e) {
            MCLogUtil.e(TAG, "addToSysGallery " + e.toString());
            return false;
        }
    }
}
