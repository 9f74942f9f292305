/*
 * Reads and writes user rows in the t_user table of the app database, including which stored user
 * is marked current. Each method opens the inherited database handle, does its work and closes it
 * in a finally block, so every call stands alone. Failures come back as false or null rather than
 * as exceptions. saveUserInfoModel inserts or overwrites a whole user and the update methods
 * change single fields. updateCurrentInfo and getCurrentUserInfo maintain and read the currUser
 * flag.
 */
package com.brasanix.gallery.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.gallery.android.db.constant.BaseDBConstant;
import com.brasanix.gallery.android.db.constant.UserDBConstant;
import com.brasanix.gallery.android.db.helper.UserDBUtilHelper;
import com.brasanix.gallery.android.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

public class UserDBUtil extends BaseDBUtil implements BaseDBConstant, UserDBConstant
{

    /**
     * Fills the inherited context and helper fields, pointing the helper at DATABASE_NAME with
     * DEFAULT_VERSION.
     */
    public UserDBUtil(Context context)
    {
        super();
        this.context = context;
        myDBOpenHelper = new MyDBOpenHelper(context, DATABASE_NAME, DEFAULT_VERSION);
    }

    public boolean saveUserInfoModel(UserInfoModel newUserInfoModel)
    {
        // A null model counts as nothing to save and reports success.
        if (newUserInfoModel == null)
        {
            return true;
        }
        try
        {
            openWriteableDB();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_USER_ID, newUserInfoModel.getUserId());
            contentValues.put(COLUMN_USER_EMAIl, newUserInfoModel.getEmail());
            contentValues.put(COLUMN_USER_PWD, newUserInfoModel.getPwd());
            contentValues.put(COLUMN_USER_NICKNAME, newUserInfoModel.getNickname());
            contentValues.put(COLUMN_USER_ACCESS_SECERT, newUserInfoModel.getUas());
            contentValues.put(COLUMN_USER_ACCESS_TOKEN, newUserInfoModel.getUat());
            contentValues.put(COLUMN_USER_ICON, newUserInfoModel.getIcon());
            contentValues.put(COLUMN_USER_GENDER, newUserInfoModel.getGender());
            contentValues.put(COLUMN_USER_SCORE, newUserInfoModel.getScore());
            contentValues.put(COLUMN_USER_CREDITS, newUserInfoModel.getCredits());
            contentValues.put(COLUMN_CURRENT_USER, newUserInfoModel.getCurrUser());

            // Upsert keyed on user id: a new id is inserted, while an existing one has every
            // column overwritten, currUser included.
            if (!isRowExisted(writableDatabase, TABLE_USER, COLUMN_USER_ID, newUserInfoModel
                    .getUserId()))
            {
                writableDatabase.insertOrThrow(TABLE_USER, null, contentValues);
            }
            else
            {
                writableDatabase.update(TABLE_USER, contentValues, COLUMN_USER_ID + "='"
                        + newUserInfoModel.getUserId() + "'", null);
            }
        }
        catch (Exception e)
        {
            // Any database error yields false; the finally block still closes the handle.
            e.printStackTrace();
            return false;
        }
        finally
        {
            closeWriteableDB();
        }

        return true;

    }

    public boolean updateUserInfo(long userId, String nickName, String icon, int gender)
    {
        try
        {
            openWriteableDB();

            ContentValues contentValues = new ContentValues();

            contentValues.put(COLUMN_USER_NICKNAME, nickName);
            // A null icon leaves the stored icon unchanged, whereas a null nickname is written as
            // null.
            if (icon != null)
            {
                contentValues.put(COLUMN_USER_ICON, icon);
            }
            contentValues.put(COLUMN_USER_GENDER, gender);

            // An unknown user returns false instead of being inserted; the finally block still
            // closes the database.
            if (!isRowExisted(writableDatabase, TABLE_USER, COLUMN_USER_ID, userId))
            { return false; }
            writableDatabase.update(TABLE_USER, contentValues, COLUMN_USER_ID + "='" + userId + "'",
                    null);
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            closeWriteableDB();
        }

        return true;
    }

    public boolean updatePwd(long userId, String newPwd)
    {
        try
        {
            openWriteableDB();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_USER_PWD, newPwd);
            // Success means at least one row matched the id; an unknown id updates 0 rows and
            // gives false.
            int result = writableDatabase.update(TABLE_USER, contentValues, COLUMN_USER_ID + "="
                    + userId, null);
            if (result >= 1)
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            closeWriteableDB();
        }
    }

    public boolean updateCurrentInfo(long userId)
    {
        Cursor cursor = null;

        MC: try
        {
            openWriteableDB();

            // Loads every user row and rewrites each row's flag, so after the loop at most the
            // matching user holds IS_CURR_USER.
            cursor = writableDatabase.query(TABLE_USER, null, null, null, null, null, null);
            if (cursor.getCount() == 0)
            {
                // Empty table: the labelled break skips the loop and, after cleanup, falls through
                // to return false.
                break MC;
            }
            boolean isUpdateSucc = false;
            // Reused for every row; each put replaces the single currUser entry, so no other
            // column is touched by these updates.
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                cursor.moveToPosition(i);
                // Column 0 is read as the user id, so this relies on userId being the table's
                // first column.
                long id = cursor.getLong(0);
                if (id == userId)
                {
                    isUpdateSucc = true;
                    contentValues.put(COLUMN_CURRENT_USER, UserDBConstant.IS_CURR_USER);
                    writableDatabase.update(TABLE_USER, contentValues,
                            UserDBConstant.COLUMN_USER_ID + "='" + id + "'", null);
                }
                else
                {
                    contentValues.put(COLUMN_CURRENT_USER, UserDBConstant.IS_NOT_CURR_USER);
                    writableDatabase.update(TABLE_USER, contentValues,
                            UserDBConstant.COLUMN_USER_ID + "='" + id + "'", null);
                }
            }
            // Example: with rows 5 and 7 and userId 7, row 7 is flagged, row 5 is cleared and true
            // is returned; with userId 9 both rows are cleared and false is returned.
            return isUpdateSucc;
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            closeWriteableDB();
        }
        return false;
    }

    public UserInfoModel getCurrentUserInfo()
    {
        Cursor cursor = null;

        try
        {
            openReadableDB();

            // Selects rows whose currUser equals IS_CURR_USER; if several match, only the first is
            // returned.
            cursor = readableDatabase.query(TABLE_USER, null, COLUMN_CURRENT_USER + "="
                    + IS_CURR_USER, null, null, null, null);
            if (cursor.moveToFirst())
            {
                return UserDBUtilHelper.buildUserInfoModel(cursor);
            }
            return null;
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            closeReadableDB();
        }
    }

    public List<UserInfoModel> getAllUsers()
    {
        List<UserInfoModel> userInfoModels = null;
        Cursor cursor = null;

        MC: try
        {
            openReadableDB();

            cursor = readableDatabase.query(TABLE_USER, null, null, null, null, null, null);
            // An empty table returns null rather than an empty list, the same result a query error
            // gives.
            if (cursor.getCount() == 0)
            {
                break MC;
            }
            userInfoModels = new ArrayList<UserInfoModel>();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                cursor.moveToPosition(i);
                UserInfoModel userInfoModel = UserDBUtilHelper.buildUserInfoModel(cursor);
                userInfoModels.add(userInfoModel);
            }
            return userInfoModels;
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            closeReadableDB();
        }
        return null;
    }

}
