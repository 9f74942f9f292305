/*
 * Stores finished downloads as AdApkModel rows in t_dl_finish, with the same column mapping as the
 * in-progress table. Every save inserts a new row, so one package can have several rows. Reads
 * rebuild models through AdApkDBUtilHelper, either the first match for a package or the whole
 * table as a list. Deletes go by the autoincrement dl_id key or clear the table. Each call opens
 * the inherited database handle and releases it in finally, and errors become false or null.
 */
package com.brasanix.ad.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.ad.android.db.constant.AdTableConstant;
import com.brasanix.ad.android.db.helper.AdApkDBUtilHelper;
import com.brasanix.ad.android.model.AdApkModel;

import java.util.ArrayList;
import java.util.List;

public class AdDLFinishDBUtil extends BaseDBUtil implements AdTableConstant{

		public AdDLFinishDBUtil(Context context){
			super(context);
			this.context = context;
		}
		
		/**
		 * No existence check comes before insertOrThrow, so saving the same model twice stores two
		 * rows with distinct dl_id values.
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
				writableDatabase.insertOrThrow("t_dl_finish", null, contentValues);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}finally{
				closeWriteableDB();
			}
		}
		
		/**
		 * When a package has several rows, moveToFirst takes whichever row the query returns
		 * first, because no ordering is requested.
		 */
		public AdApkModel getApkModel(String apkPackName){
			Cursor cursor = null;
			try {
				openReadableDB();
				String selection =  "dl_pn=?";
				String[] selectionArgs = new String[]{String.valueOf(apkPackName)};
				cursor = readableDatabase.query("t_dl_finish", null, selection, selectionArgs,null, null,null);
				if(cursor.moveToFirst()){
					return AdApkDBUtilHelper.buildAdApkModel(cursor);
				}
			} catch (Exception e) {
				return null;
			}finally{
				if(cursor != null){
					cursor.close();
				}
				closeReadableDB();
			}
			return null;
		}
		
		/**
		 * Returns null, not an empty list, both for an empty table and for a failed query, so
		 * callers must check for null.
		 */
		public List<AdApkModel> getApkList(){
			Cursor cursor = null;
			try {
				openReadableDB();
				cursor = readableDatabase.query("t_dl_finish", null, null, null,null, null,null);
				if(cursor.getCount() != 0){
					List<AdApkModel> modelList = new ArrayList<AdApkModel>();
					// moveToPosition(i) selects the row that buildAdApkModel reads; for a cursor
					// with 3 rows this visits positions 0, 1 and 2.
					for(int i = 0; i < cursor.getCount(); i++){
						cursor.moveToPosition(i);
						modelList.add(AdApkDBUtilHelper.buildAdApkModel(cursor));
					}
					return modelList;
				}
			} catch (Exception e) {
				return null;
			}finally{
				if(cursor != null){
					cursor.close();
				}
				closeReadableDB();
			}
			return null;
		}
		
		public boolean deleteAdApkList(){
			return removeAllEntries("t_dl_finish");
		}
		
		/**
		 * The id is the dl_id primary key, not a package name; an id with no row still returns
		 * true.
		 */
		public boolean deleteAdApkModel(int id){
			try {
				openWriteableDB();
				String whereClause = "dl_id=" + id;
				writableDatabase.delete("t_dl_finish", whereClause, null);
			} catch (Exception e) {
				return false;
			}finally{
				closeWriteableDB();
			}
			return true;
		}
}
