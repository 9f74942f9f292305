/*
 * Builds the CREATE TABLE statements for three download tables that share one column layout,
 * taking table and column names from AdTableConstant. Each uses IF NOT EXISTS, so running a
 * statement again leaves an existing table and its rows as they are.
 */
package com.brasanix.ad.android.db.constant;

public class AdSqlConstant implements AdTableConstant {
	
	/**
	 * With a query that selects every column, this order gives the cursor indexes 0 to 8 that
	 * AdApkDBUtilHelper.buildAdApkModel reads, so moving or inserting a column shifts every later
	 * field.
	 */
	public static final String CREATE_TABLE_DL = "CREATE TABLE IF NOT EXISTS "+TABLE_DL+
													"(" +
													APK_ID + " integer primary key autoincrement," +
													APK_PACKAGE_NAME + " VARCHAR(100)," +
													APK_SIZE + " INTEGER," + 
													APK_APP_NAME + " VARCHAR(100)," +
													APK_DOWNLOAD_STATUS + " INTEGER," +
													AD_ID + " INTEGER," +
													AD_POSITION + " INTEGER," +
													AD_DOWNLOAD_TIME + " VARCHAR(100)," +
													APP_KEY + " VARCHAR(100));";
	
	/**
	 * Creates the table named by TABLE_INSTALL, whose value is t_dl_ed.
	 */
	public static final String CREATE_TABLE_DL_ED = "CREATE TABLE IF NOT EXISTS " + TABLE_INSTALL + 
													"(" + APK_ID + " integer primary key autoincrement," +
													APK_PACKAGE_NAME + " VARCHAR(100)," +
													APK_SIZE + " INTEGER," + 
													APK_APP_NAME + " VARCHAR(100)," +
													APK_DOWNLOAD_STATUS + " INTEGER," +
													AD_ID + " INTEGER," +
													AD_POSITION + " INTEGER," +
													AD_DOWNLOAD_TIME + " VARCHAR(100)," +
													APP_KEY + " VARCHAR(100));";
	
	/**
	 * Same columns as the other two tables; a layout change has to be made in all three for
	 * buildAdApkModel's fixed indexes to keep matching.
	 */
	public static final String CREATE_TABLE_DL_FINISH = "CREATE TABLE IF NOT EXISTS " + TABLE_DL_FINISH + 
														"(" + APK_ID + " integer primary key autoincrement," +
														APK_PACKAGE_NAME + " VARCHAR(100)," +
														APK_SIZE + " INTEGER," + 
														APK_APP_NAME + " VARCHAR(100)," +
														APK_DOWNLOAD_STATUS + " INTEGER," +
														AD_ID + " INTEGER," +
														AD_POSITION + " INTEGER," +
														AD_DOWNLOAD_TIME + " VARCHAR(100)," +
														APP_KEY + " VARCHAR(100));";
}
