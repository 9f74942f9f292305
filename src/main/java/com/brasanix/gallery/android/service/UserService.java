/*
 * Declares account operations: login state and the current user, email login and registration,
 * parsing open-platform user JSON, profile lookup and update, following, friend lists, icon upload
 * and password change.
 */
package com.brasanix.gallery.android.service;

import com.brasanix.gallery.android.model.UserInfoModel;

import java.util.List;

/**
 * 用户Service
 */
public interface UserService {

    public boolean isLogin();

    public UserInfoModel getUser();

    public UserInfoModel getCurrUser();

    public long getLoginUserId();

    public String getNickname();

    /**
     * A read and write pair for a boolean reply-notification setting.
     */
    public boolean getReplyNotificationFlag();

    public void setReplyNotificationFlag(boolean flag);

    public UserInfoModel loginUser(String email, String password);

    public UserInfoModel parseOpenplatformUserInfo(String jsonStr);

    public UserInfoModel regUser(String email, String password);

    public UserInfoModel getUserInfo(long userId);

    public String logout();

    public List<UserInfoModel> getUserFriendList(long userId, int currentPage, int pageSize);

    public List<UserInfoModel> getAllUsers();

    /**
     * Follow and unfollow take both the acting user id and the target id and return a String
     * result.
     */
    public String followUser(long userId, long targetId);

    public String unfollowUser(long userId, long targetId);

    public String uploadIcon(String iconPath);

    public String updateUser(String nickName, String icon, int gender, String signature);

    public UserInfoModel changeUserPwd(String oldpwd, String newpwd);

}
