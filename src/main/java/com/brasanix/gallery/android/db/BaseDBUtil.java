/*
 * Base for SQLite access classes: a subclass assigns context and myDBOpenHelper, then brackets its
 * work with the open and close pairs, which fill and release the shared writableDatabase and
 * readableDatabase fields. isRowExisted runs an existence check on whichever open database it is
 * given.
 */
package com.brasanix.gallery.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens and closes the databases of a MyDBOpenHelper set up by the subclass.
 */
public class BaseDBUtil
{

    protected Context        context;
    /**
     * Must be assigned before any open method runs; the empty constructor leaves it null.
     */
    protected MyDBOpenHelper myDBOpenHelper;
    protected SQLiteDatabase writableDatabase;
    protected SQLiteDatabase readableDatabase;

    public BaseDBUtil()
    {
    }

    protected void openWriteableDB()
    {
        // Through SQLiteOpenHelper this may create or upgrade the schema on first use, running
        // MyDBOpenHelper.onCreate or onUpgrade.
        writableDatabase = myDBOpenHelper.getWritableDatabase();
    }

    protected void closeWriteableDB()
    {
        // Calling this twice or before opening does nothing, since a null or already closed handle
        // is skipped.
        if (writableDatabase != null && writableDatabase.isOpen())
        {
            writableDatabase.close();
        }
    }

    protected void openReadableDB()
    {
        readableDatabase = myDBOpenHelper.getReadableDatabase();
    }

    protected void closeReadableDB()
    {
        if (readableDatabase != null && readableDatabase.isOpen())
        {
            readableDatabase.close();
        }
    }

    /**
     * Whether the table holds a row whose column equals the value.
     */
    protected boolean isRowExisted(SQLiteDatabase database, String table, String column,
            long value)
    {
        Cursor cursor = null;
        try
        {
            // The value is bound as a string argument, so 42 becomes "42" in the ? placeholder;
            // the null column list fetches every column.
            cursor = database.query(table, null, column + "=?", new String[] { String
                    .valueOf(value) }, null, null, null);
            // Any count above zero gives true, so several matching rows give the same answer as
            // one.
            return cursor.getCount() > 0;
        }
        finally
        {
            // The finally block closes the cursor even when query or getCount throws; cursor is
            // still null if the query itself threw.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

}
