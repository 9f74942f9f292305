package com.brasanix.gallery.android.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps of the photos the user picks or takes: reading, shrinking, rotating and saving them.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    public static boolean addToSysGallery(Activity activity, String fileAbsolutePath,
            String fileName) {
        return MCLibIOUtil.addToSysGallery(activity, fileAbsolutePath, fileName);
    }

    /**
     * Reads the image file, sampled down so that it is not much larger than the screen. Null
     * when the file cannot be decoded.
     */
    public static Bitmap getBitmapFromMedia(Activity activity, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int screenWidth = PhoneUtil.getDisplayWidth(activity);
        int screenHeight = PhoneUtil.getDisplayHeight(activity);
        int sampleSize = Math.max(options.outWidth / Math.max(screenWidth, 1),
                options.outHeight / Math.max(screenHeight, 1));
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(sampleSize, 1);
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            MCLogUtil.e(TAG, "getBitmapFromMedia " + e.toString());
            return null;
        }
    }

    /**
     * Shrinks the bitmap as compressBitmap(Bitmap, int, Activity) does and writes it as a JPEG of
     * the given quality (0-100) to path. Returns the written bitmap, or null when writing failed.
     */
    public static Bitmap compressBitmap(String path, Bitmap bitmap, int quality, int sample,
            Activity activity) {
        Bitmap compressBitmap = compressBitmap(bitmap, sample, activity);
        if (compressBitmap == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            compressBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return compressBitmap;
        } catch (IOException e) {
            MCLogUtil.e(TAG, "compressBitmap " + e.toString());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MCLogUtil.e(TAG, "compressBitmap " + e.toString());
                }
            }
        }
    }

    /**
     * A bitmap larger than the screen (in width or height) is scaled down by the sample factor;
     * a smaller one is returned as it is. Null stays null.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int sample, Activity activity) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (sample <= 1 || (width <= PhoneUtil.getDisplayWidth(activity)
                && height <= PhoneUtil.getDisplayHeight(activity))) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(width / sample, 1),
                Math.max(height / sample, 1), true);
    }

    /**
     * The bitmap turned by the given degrees (clockwise). Null stays null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }
}
