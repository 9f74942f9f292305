/*
 * Key names for the private preferences file that SharedPreferencesDB reads and writes.
 */
package com.brasanix.gallery.android.db.constant;

public interface SharedPreferencesDBConstant
{
    static final String PREFS_FILE             = "mc_gallery.prefs";
    static final String USER_ID                = "userId";
    static final String USER_NICKNAME          = "nickname";
    static final String ACCESS_TOKEN           = "accessToken";
    static final String ACCESS_SECRET          = "accessSecret";
    /**
     * The forum key and id use the same names as the manifest meta-data entries read as fallback.
     */
    static final String MC_FORUM_KEY           = "mc_forum_key";
    static final String MC_FORUM_ID            = "mc_forum_id";
    static final String REPLY_NOTIFICATION_FLAG= "isNotifyReply";
    static final String BOARD_LIST             = "board_list";
    
}
