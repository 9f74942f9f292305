/*
 * Defines three download tables with one identical schema and rebuilds them when the database
 * version rises. SQLiteOpenHelper calls onCreate the first time the database is opened, and calls
 * onUpgrade when the version given to the constructor is higher than the stored one. Every upgrade
 * therefore discards all saved download rows.
 */
package com.brasanix.ad.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据表 t_dl、t_dl_ed、t_dl_finish，用于存储下载apk信息
 */
public class AdMyDBOpenHelper extends SQLiteOpenHelper {
    
    /**
     * The caller supplies databaseName and version; the null factory selects the default cursor
     * type.
     */
    public AdMyDBOpenHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        
        // dl_id is the only key, and dl_pn has no unique constraint, so each caller decides
        // whether a package may appear more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_dl(dl_id integer primary key autoincrement,"
                 + "dl_pn VARCHAR(100),"
                 + "dl_size INTEGER,"
                 + "dl_name VARCHAR(100),"
                 + "dl_status INTEGER,"
                 + "ad_id INTEGER,"
                 + "ad_position INTEGER,"
        		 + "dl_time VARCHAR(100),"
                 + "app_key VARCHAR(100));");
        // dl_time is declared VARCHAR, so SQLite stores it with text affinity and compares it as
        // text, not as a number.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_dl_ed(dl_id integer primary key autoincrement,"
                + "dl_pn VARCHAR(100),"
                + "dl_size INTEGER,"
                + "dl_name VARCHAR(100),"
                + "dl_status INTEGER,"
                + "ad_id INTEGER,"
                + "ad_position INTEGER,"
       		 	+ "dl_time VARCHAR(100),"
                + "app_key VARCHAR(100));");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_dl_finish(dl_id integer primary key autoincrement,"
                + "dl_pn VARCHAR(100),"
                + "dl_size INTEGER,"
                + "dl_name VARCHAR(100),"
                + "dl_status INTEGER,"
                + "ad_id INTEGER,"
                + "ad_position INTEGER,"
       		 	+ "dl_time VARCHAR(100),"
                + "app_key VARCHAR(100));");
    }
    //升级时清空三张下载表中的记录，再重新建表
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped, so onCreate builds them again with the new columns.
        db.execSQL("DROP TABLE IF EXISTS t_dl");
        db.execSQL("DROP TABLE IF EXISTS t_dl_ed");
        db.execSQL("DROP TABLE IF EXISTS t_dl_finish");
        // The drops must run first, because onCreate uses IF NOT EXISTS, and without them the old
        // tables and their schema would survive the upgrade.
        onCreate(db);
    }
}
