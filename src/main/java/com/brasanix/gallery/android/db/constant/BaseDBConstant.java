/*
 * File name and schema version of the app's SQLite database.
 */
package com.brasanix.gallery.android.db.constant;

public interface BaseDBConstant
{

    static final int    DEFAULT_VERSION = 1;
    static final String DATABASE_NAME   = "mcGallery.db";

}
