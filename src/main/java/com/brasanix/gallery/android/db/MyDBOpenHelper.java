/*
 * Owns the schema of the stored-user table: SQLiteOpenHelper calls onCreate the first time the
 * database file is opened and onUpgrade when the version passed to the constructor rises, and both
 * paths end in the same CREATE TABLE statement built from the UserDBConstant column names.
 */
package com.brasanix.gallery.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasanix.gallery.android.db.constant.UserDBConstant;

/**
 * 创建数据表 t_user，用于存储登录过的用户
 */
public class MyDBOpenHelper extends SQLiteOpenHelper implements UserDBConstant
{

    /**
     * userId must stay the first column: UserDBUtil.updateCurrentInfo reads it by index 0.
     */
    private static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS " + TABLE_USER
            + "(" + COLUMN_USER_ID + " INTEGER PRIMARY KEY,"
            + COLUMN_USER_EMAIl + " VARCHAR(100),"
            + COLUMN_USER_PWD + " VARCHAR(100),"
            + COLUMN_USER_NICKNAME + " VARCHAR(100),"
            + COLUMN_USER_ACCESS_SECERT + " VARCHAR(100),"
            + COLUMN_USER_ACCESS_TOKEN + " VARCHAR(100),"
            + COLUMN_USER_ICON + " VARCHAR(255),"
            + COLUMN_USER_GENDER + " INTEGER,"
            + COLUMN_USER_SCORE + " INTEGER,"
            + COLUMN_USER_CREDITS + " INTEGER,"
            + COLUMN_CURRENT_USER + " INTEGER,"
            + COLUMN_USER_ROLE_NUM + " INTEGER,"
            + COLUMN_SIGNATURE + " VARCHAR(255));";

    public MyDBOpenHelper(Context context, String dbName, int version)
    {
        // A null cursor factory makes queries return the default cursor type.
        super(context, dbName, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // IF NOT EXISTS makes a repeated call on an existing table a no-op; as an INTEGER PRIMARY
        // KEY, userId is SQLite's rowid alias and so is unique per row.
        db.execSQL(CREATE_TABLE_USER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version increase drops every stored user row before recreating the table, so no data
        // is carried over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

}
