/*
 * Opens the share activity with the text, picture, link and SMS-link extras, and adds the local
 * image path only when that file exists on disk.
 */
package com.brasanix.gallery.android.ui.activity.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.share.android.activity.MCShareAppActivity;

import java.io.File;

public class MCGalleryLaunchShareHelper {

    public static void shareContentWithBitmapAndUrl(String shareContent, String imgFilePath, String sharePic,
            String shareUrl, String smsUrl, Context context) {
        // 分享
        Intent intent = new Intent(context, MCShareAppActivity.class);
        
        intent.putExtra("shareContent", shareContent);
        intent.putExtra("sharePic", sharePic);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("smsUrl", smsUrl);
        // imgFilePath must not be null, because new File(null) throws NullPointerException before
        // any existence check.
        File f = new File(imgFilePath);
        if (f.exists()) {
            intent.putExtra("shareImageFilePath", imgFilePath);
        }
        else{
            // A missing file is sent as an empty path rather than left out, so the
            // shareImageFilePath extra is always present for the share activity.
            intent.putExtra("shareImageFilePath", "");
        }
        context.startActivity(intent);
    }

}
