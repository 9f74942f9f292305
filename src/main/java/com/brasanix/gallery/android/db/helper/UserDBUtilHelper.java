/*
 * Turns one row of the user table into a UserInfoModel, reading each column by name through the
 * UserDBConstant column constants that MyDBOpenHelper also uses to create the table.
 */
package com.brasanix.gallery.android.db.helper;

import android.database.Cursor;

import com.brasanix.gallery.android.db.constant.UserDBConstant;
import com.brasanix.gallery.android.model.UserInfoModel;

/**
 * Implements UserDBConstant only to use its column names without qualification; it has no state
 * and only a static method.
 */
public class UserDBUtilHelper implements UserDBConstant
{

    /**
     * Builds the user of the cursor's current row of t_user, queried with all columns.
     */
    public static UserInfoModel buildUserInfoModel(Cursor cursor)
    {
        // The cursor must already be moved onto a row; this method neither moves nor closes it, so
        // the caller keeps ownership.
        UserInfoModel userInfoModel = new UserInfoModel();
        // Lookup by name keeps this independent of column order; forumId is never read here, so it
        // stays 0 on the returned model.
        userInfoModel.setUserId(cursor.getLong(cursor.getColumnIndex(COLUMN_USER_ID)));
        userInfoModel.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_USER_EMAIl)));
        userInfoModel.setPwd(cursor.getString(cursor.getColumnIndex(COLUMN_USER_PWD)));
        userInfoModel.setNickname(cursor.getString(cursor.getColumnIndex(COLUMN_USER_NICKNAME)));
        userInfoModel.setUas(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ACCESS_SECERT)));
        userInfoModel.setUat(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ACCESS_TOKEN)));
        userInfoModel.setIcon(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ICON)));
        userInfoModel.setGender(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_GENDER)));
        userInfoModel.setScore(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_SCORE)));
        userInfoModel.setCredits(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_CREDITS)));
        userInfoModel.setCurrUser(cursor.getInt(cursor.getColumnIndex(COLUMN_CURRENT_USER)));
        userInfoModel.setSignature(cursor.getString(cursor.getColumnIndex(COLUMN_SIGNATURE)));
        return userInfoModel;
    }
}
