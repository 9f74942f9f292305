/*
 * Keeps the app's settings in one private SharedPreferences file: forum key and id, the signed-in
 * user's id, tokens and nickname, per-user reply-notification flags, list refresh timestamps and a
 * cached board list JSON. Callers share a single instance obtained through getInstance. The forum
 * key and id fall back to the app manifest's meta-data and are cached on first read. Every write
 * goes through its own editor and commits synchronously.
 */
package com.brasanix.gallery.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.brasanix.gallery.android.db.constant.SharedPreferencesDBConstant;
import com.brasanix.gallery.android.util.StringUtil;

public class SharedPreferencesDB implements SharedPreferencesDBConstant
{

    /**
     * Process-wide instance, built by the first getInstance call and reused afterwards.
     */
    private static SharedPreferencesDB sharedPreferencesDB = null;

    private SharedPreferences          prefs               = null;
    private Context                    context             = null;

    /**
     * Protected so subclasses can build their own instance; opens PREFS_FILE in private mode once
     * and keeps the context for manifest lookups.
     */
    protected SharedPreferencesDB(Context cont)
    {
        context = cont;
        prefs = cont.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesDB getInstance(Context cont)
    {
        // Only the first caller's context is used; once the instance exists, later contexts are
        // ignored.
        if (sharedPreferencesDB == null)
        {
            sharedPreferencesDB = new SharedPreferencesDB(cont);
        }
        return sharedPreferencesDB;
    }

    public String getForumKey()
    {
        String forumKey = prefs.getString(MC_FORUM_KEY, null);
        // A missing or empty stored key triggers a manifest lookup, so an empty value is never
        // returned straight from prefs.
        if (forumKey == null || StringUtil.isEmpty(forumKey))
        {
            try
            {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                // Reads the mc_forum_key meta-data entry and caches it, so later calls skip the
                // package manager.
                forumKey = appInfo.metaData.getString("mc_forum_key");
                Editor editor = prefs.edit();
                editor.putString(MC_FORUM_KEY, forumKey);
                editor.commit();
            }
            catch (NameNotFoundException e)
            {
                // If the package itself can't be found, null is returned and nothing is cached.
                forumKey = null;
            }
        }
        return forumKey;
    }

    public long getUserId()
    {
        // 0 means no user is stored.
        return prefs.getLong(USER_ID, 0);
    }

    public String getAccessToken()
    {
        return prefs.getString(ACCESS_TOKEN, null);
    }

    public String getAccessSecret()
    {
        return prefs.getString(ACCESS_SECRET, null);
    }

    public String getNickName()
    {
        return prefs.getString(USER_NICKNAME, "");
    }

    public int getForumId()
    {
        int forumId = prefs.getInt(MC_FORUM_ID, 0);
        // 0 doubles as "unset", so a forum id of 0 taken from the manifest is looked up again on
        // every call.
        if (forumId == 0)
        {
            try
            {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                forumId = appInfo.metaData.getInt("mc_forum_id");
                Editor editor = prefs.edit();
                editor.putInt(MC_FORUM_ID, forumId);
                editor.commit();
            }
            catch (NameNotFoundException e)
            {
                forumId = 0;
            }
        }
        return forumId;
    }

    /**
     * Writes all four values in one commit, and so also replaces the forum id that getForumId
     * cached.
     */
    public void updateUserInfo(long userId, int forumId, String accessToken, String accessSecret)
    {
        Editor editor = prefs.edit();

        editor.putLong(USER_ID, userId);
        editor.putInt(MC_FORUM_ID, forumId);
        editor.putString(ACCESS_TOKEN, accessToken);
        editor.putString(ACCESS_SECRET, accessSecret);
        editor.commit();
    }

    public void setNickName(String nickname)
    {
        Editor editor = prefs.edit();
        editor.putString(USER_NICKNAME, nickname);
        editor.commit();
    }

    /**
     * Clears only the login fields; forum key, forum id, reply flags and the board list remain
     * after logout.
     */
    public void removeUserInfo()
    {
        Editor editor = prefs.edit();
        editor.remove(USER_ID);
        editor.remove(USER_NICKNAME);
        editor.remove(ACCESS_TOKEN);
        editor.remove(ACCESS_SECRET);
        editor.commit();
    }

    public boolean getReplyNotificationFlag(long userId)
    {
        // Keys are per user, e.g. userId 42 gives isNotifyReply_42; a user with no stored flag
        // counts as enabled.
        return prefs.getBoolean(REPLY_NOTIFICATION_FLAG + "_" + userId, true);
    }

    public void setReplyNotificationFlag(boolean isNotifyReply, long userId)
    {
        Editor editor = prefs.edit();
        editor.putBoolean(REPLY_NOTIFICATION_FLAG + "_" + userId, isNotifyReply);
        editor.commit();
    }

    /**
     * The caller chooses the key, which lives in the same prefs file; returns 0 when the list was
     * never stamped.
     */
    public long getListLastUpdateDate(String key)
    {
        return prefs.getLong(key, 0);
    }

    public void updateListLastUpdateDate(String key, long timeStamp)
    {
        Editor editor = prefs.edit();
        editor.putLong(key, timeStamp);
        editor.commit();
    }

    public void setBoardListJsonStr(String jsonStr)
    {
        Editor editor = prefs.edit();
        editor.putString(BOARD_LIST, jsonStr);
        editor.commit();
    }

    public String getBoardListJsonStr()
    {
        // Empty string when no board list has been cached.
        return prefs.getString(BOARD_LIST, "");
    }

}
