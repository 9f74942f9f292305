/*
 * Names the local database file and its starting schema version.
 */
package com.brasanix.ad.android.db.constant;

public interface AdBaseDBConstant {

	public static final int DEFAULT_VERSION = 1;
	public static final String DATABASE_NAME = "mcAd.db";
}
