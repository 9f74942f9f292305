/*
 * Holds the names of three tables and of the nine columns they all share; AdSqlConstant implements
 * it to build its statements.
 */
package com.brasanix.ad.android.db.constant;

public interface AdTableConstant {
	public static final String TABLE_DL = "t_dl";
	public static final String TABLE_INSTALL = "t_dl_ed";
	public static final String TABLE_DL_FINISH = "t_dl_finish";
	
	/**
	 * This column is an autoincrement primary key in each table, so ids are counted per table, not
	 * across them.
	 */
	public static final String APK_ID = "dl_id";
	public static final String APK_PACKAGE_NAME = "dl_pn";
	public static final String APK_SIZE = "dl_size";
	public static final String APK_APP_NAME = "dl_name";
	public static final String APK_DOWNLOAD_STATUS = "dl_status";
	public static final String AD_ID = "ad_id";
	public static final String AD_POSITION = "ad_position";
	public static final String AD_DOWNLOAD_TIME = "dl_time";
	public static final String APP_KEY = "app_key";
}
