/*
 * Base for the SQLite table helpers. The constructor builds one open helper for the ad database,
 * and subclasses open the writable or readable handle into the shared fields, use it and close it.
 * The close methods skip a handle that was never opened or is already closed, so they can run in
 * finally blocks even when opening failed.
 */
package com.brasanix.ad.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasanix.ad.android.db.constant.AdBaseDBConstant;

/**
 * Opens and closes the ad database (mcAd.db) for the table utilities. Each subclass call opens
 * the database it needs and closes it again in its finally block.
 */
public class BaseDBUtil implements AdBaseDBConstant {

	protected Context context;

	protected AdMyDBOpenHelper dbOpenHelper;

	protected SQLiteDatabase writableDatabase;

	protected SQLiteDatabase readableDatabase;

	public BaseDBUtil(Context context) {
		this.context = context;
		dbOpenHelper = new AdMyDBOpenHelper(context, DATABASE_NAME, DEFAULT_VERSION);
	}

	protected void openWriteableDB() {
		writableDatabase = dbOpenHelper.getWritableDatabase();
	}

	protected void closeWriteableDB() {
		if (writableDatabase != null && writableDatabase.isOpen()) {
			writableDatabase.close();
		}
	}

	protected void openReadableDB() {
		readableDatabase = dbOpenHelper.getReadableDatabase();
	}

	protected void closeReadableDB() {
		if (readableDatabase != null && readableDatabase.isOpen()) {
			readableDatabase.close();
		}
	}

	/**
	 * True when the table has at least one row whose column equals value.
	 */
	protected boolean isRowExisted(SQLiteDatabase database, String table, String column, String value) {
		Cursor cursor = null;
		try {
			// The caller supplies an open database. A null value is bound as the text null, so it
			// matches only rows holding that text, never SQL NULL.
			cursor = database.query(table, null, column + "=?", new String[] { String.valueOf(value) }, null, null, null);
			return cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes every row of the table; false when the delete fails.
	 */
	protected boolean removeAllEntries(String table) {
		try {
			openWriteableDB();
			// A missing table throws here and yields false; an already empty table still yields
			// true.
			writableDatabase.delete(table, null, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeWriteableDB();
		}
	}

}
