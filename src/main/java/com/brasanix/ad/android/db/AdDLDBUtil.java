/*
 * Keeps in-progress downloads in table t_dl, one row per package name, mapping AdApkModel fields
 * to columns on save and back through AdApkDBUtilHelper on read. Each method opens the database
 * handle inherited from BaseDBUtil, works on writableDatabase or readableDatabase, and releases it
 * in finally. After a save, updateAdApkModel changes the status by package name, and
 * checkAdApkLoading asks whether any row holds a given status. Exceptions are caught and turned
 * into a false or null result rather than thrown.
 */
package com.brasanix.ad.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.ad.android.db.constant.AdTableConstant;
import com.brasanix.ad.android.db.helper.AdApkDBUtilHelper;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.util.MCLogUtil;

public class AdDLDBUtil extends BaseDBUtil implements AdTableConstant{
	
	public AdDLDBUtil(Context context){
		super(context);
	}
	
	/**
	 * Returns true for a null model, and also when a row with the same package name already
	 * exists, since nothing is inserted then; returns false only when opening or inserting throws.
	 */
	public boolean saveApkModel(AdApkModel apkModel){
		if(apkModel == null){
			return true;
		}
		try {
			openWriteableDB();
			ContentValues contentValues = new ContentValues();
			contentValues.put("dl_pn", apkModel.getAppPackName());
			contentValues.put("dl_size", apkModel.getApkSize());
			contentValues.put("dl_name", apkModel.getAppAppName());
			contentValues.put("dl_status", apkModel.getApkDLStatus());
			contentValues.put("ad_id", apkModel.getAdId());
			contentValues.put("ad_position", apkModel.getAdPosition());
			contentValues.put("dl_time", apkModel.getDownloadTime());
			contentValues.put("app_key", apkModel.getAppKey());
			// The schema puts no unique constraint on dl_pn, so this check is what keeps t_dl to
			// one row per package; a second save for "com.example.app" leaves the first row, with
			// its old status, unchanged.
			if(!isRowExisted(writableDatabase, "t_dl", "dl_pn", apkModel.getAppPackName())){
				writableDatabase.insertOrThrow("t_dl", null, contentValues);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			closeWriteableDB();
		}
	}
	
	/**
	 * Returns the first matching row, or null when no row matches or the query throws.
	 */
	public AdApkModel getApkModel(String apkPackName){
		Cursor cursor = null;
		try {
			openReadableDB();
			String selection =  "dl_pn=?";
			// String.valueOf turns a null package name into the text "null", so the query looks
			// for that text instead of failing.
			String[] selectionArgs = new String[]{String.valueOf(apkPackName)};
			cursor = readableDatabase.query("t_dl", null, selection, selectionArgs,null, null,null);
			if(cursor.moveToFirst()){
				return AdApkDBUtilHelper.buildAdApkModel(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			closeReadableDB();
		}
		return null;
	}
	
	/**
	 * Delegates to the inherited removeAllEntries and returns its result unchanged.
	 */
	public boolean deleteAdApkList(){
		return removeAllEntries("t_dl");
	}
	
	/**
	 * Returns true even when no row matched; returns false only if opening or deleting throws.
	 */
	public boolean deleteAdApkModel(String apkPackName){
		try {
			openWriteableDB();
			String whereClause = "dl_pn=?";
			String[] whereArgs = new String[]{String.valueOf(apkPackName)};
			writableDatabase.delete("t_dl", whereClause, whereArgs);
		} catch (Exception e) {
			return false;
		}finally{
			closeWriteableDB();
		}
		return true;
	}
	
	
	/**
	 * Changes only dl_status and keeps the other saved columns; a package with no row updates
	 * nothing and still returns true.
	 */
	public boolean updateAdApkModel(String apkPackName, int status){
		try {
			openWriteableDB();
			ContentValues contentValues = new ContentValues();
			contentValues.put("dl_status", status);
			String whereClause = "dl_pn=?";
			String[] whereArgs = new String[]{String.valueOf(apkPackName)};
			writableDatabase.update("t_dl", contentValues, whereClause, whereArgs);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			closeWriteableDB();
		}
	}
	
	public boolean checkAdApkLoading(int status){
		Cursor cursor = null;
		try {
			openReadableDB();
			// status is an int, so concatenation builds a plain numeric condition such as
			// "dl_status=2".
			String selection =  "dl_status=" + status;
			cursor = readableDatabase.query("t_dl", null, selection, null, null, null, null);
			MCLogUtil.i("", "the loading apk's num is " + cursor.getCount());
			// One or more matching rows gives true; zero rows, or an exception, falls through to
			// false.
			if(cursor.getCount() > 0){
				return true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			closeReadableDB();
		}
		return false;
	}
}
