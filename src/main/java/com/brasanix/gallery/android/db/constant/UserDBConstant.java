/*
 * Table and column names for stored users, plus the codes stored in the currUser and gender
 * columns.
 */
package com.brasanix.gallery.android.db.constant;

public interface UserDBConstant
{

    static final String TABLE_USER                = "t_user";
    static final String COLUMN_USER_ID            = "userId";
    static final String COLUMN_USER_EMAIl         = "email";
    static final String COLUMN_USER_PWD           = "pwd";
    static final String COLUMN_USER_NICKNAME      = "nickname";
    /**
     * uas holds the access secret and uat the access token, matching the UserInfoModel getters of
     * the same names.
     */
    static final String COLUMN_USER_ACCESS_SECERT = "uas";
    static final String COLUMN_USER_ACCESS_TOKEN  = "uat";
    static final String COLUMN_USER_ICON          = "icon";
    static final String COLUMN_USER_GENDER        = "gender";
    static final String COLUMN_USER_SCORE         = "score";
    static final String COLUMN_USER_CREDITS       = "credits";
    static final String COLUMN_CURRENT_USER       = "currUser";

    static final String COLUMN_USER_ROLE_NUM      = "role_num";
    static final String COLUMN_SIGNATURE          = "signature";

    /**
     * currUser values: updateCurrentInfo sets 1 on the chosen user and 0 on all others, and
     * getCurrentUserInfo selects rows equal to 1.
     */
    static final int    IS_CURR_USER              = 1;
    static final int    IS_NOT_CURR_USER          = 0;
    
    public static final int GENDER_MALE       = 1;              // 男
    public static final int GENDER_FEMALE     = 2;              // 女

}
