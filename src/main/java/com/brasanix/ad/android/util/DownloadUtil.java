/*
 * Checks whether an APK for a download URL is already cached in the app's ad download directory,
 * where the cached file is named by the MD5 string of the URL. isExistFile creates the directory
 * if it is missing. It keeps a cached file only when the file is at least the expected size, and
 * returns one of the status codes from MCAdConstant. isExistSD just passes on the external storage
 * state.
 */
package com.brasanix.ad.android.util;

import android.content.Context;

import com.brasanix.ad.android.constant.MCAdConstant;

import java.io.File;

public class DownloadUtil implements MCAdConstant {
    private static final String TAG = "DownloadUtil";
       /**
        * The segments are joined with MCLibIOUtil.FS and the path has a separator at both ends, so
        * it can follow the base location and take a file name directly after it.
        */
       public static final String APK_DOWNLOAD_DIR = MCLibIOUtil.FS + "photoapp" + MCLibIOUtil.FS + "ad" + MCLibIOUtil.FS + "download" + MCLibIOUtil.FS;
	
        public static int isExistFile(Context context, String url,int appSize) {
          
            int result = 0;
            String filePathName = StringUtil.getMD5Str(url);
            String fileDir = MCLibIOUtil.getBaseLocalLocation(context) + APK_DOWNLOAD_DIR;
            if (!MCLibIOUtil.isDirExist(fileDir)) {
                boolean isMakeSucc = MCLibIOUtil.makeDirs(fileDir);
                // If the directory had to be created, no cached file can be in it yet, so the
                // result only reports whether creating the directory worked.
                result = isMakeSucc ? DOWNLOAD_APK_PATH_CREATE_SUCC : DOWNLOAD_APK_PATH_CREATE_FAIL;
            } else {
                if (MCLibIOUtil.isFileExist(fileDir + filePathName)) {
                    File file = new File(fileDir + filePathName);
                    int  apkSize = MCLibIOUtil.getFileSize(file);
                    MCLogUtil.e(TAG, "appSize=" + appSize + ",apkSize" + apkSize);
                    // A file of at least appSize bytes counts as complete. A shorter file is
                    // deleted so a new download can start; for example, appSize 5000 with 3000 on
                    // disk gives DOWNLOAD_APK_NO_EXIST.
                    if (apkSize >= appSize) {
                        result = DOWNLOAD_APK_EXIST;
                    } else {
                        file.delete();
                        result = DOWNLOAD_APK_NO_EXIST;
                    }

                } else {
                    result = DOWNLOAD_APK_NO_EXIST;
                }
            }
            return result;

        }
        
        public static boolean isExistSD(Context context) {
            return MCLibIOUtil.getExternalStorageState();

        }
       
        
}
