/*
 * Turns one database row from the download tables into an AdApkModel by fixed column position.
 */
package com.brasanix.ad.android.db.helper;

import android.database.Cursor;

import com.brasanix.ad.android.db.constant.AdBaseDBConstant;
import com.brasanix.ad.android.model.AdApkModel;

public class AdApkDBUtilHelper implements AdBaseDBConstant {

	/**
	 * Reads the cursor's current row by index 0 to 8, in the column order of the create
	 * statements; the caller must first move the cursor onto a row, and a query with another
	 * column order would put values into the wrong fields.
	 */
	public static AdApkModel buildAdApkModel(Cursor cursor) {
		AdApkModel apkModel = new AdApkModel();
		apkModel.setApkId(cursor.getInt(0));
		apkModel.setAppPackName(cursor.getString(1));
		apkModel.setApkSize(cursor.getInt(2));
		apkModel.setAppAppName(cursor.getString(3));
		apkModel.setApkDLStatus(cursor.getInt(4));
		apkModel.setAdId(cursor.getInt(5));
		apkModel.setAdPosition(cursor.getInt(6));
		apkModel.setDownloadTime(cursor.getString(7));
		apkModel.setAppKey(cursor.getString(8));
		return apkModel;
	}
}
