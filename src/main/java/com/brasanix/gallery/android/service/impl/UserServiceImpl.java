/*
 * Handles account registration, login, profile changes and social actions against the remote user
 * API, and keeps the local session in step with them. Each remote method sends a request through
 * UserRestfulApiRequester and parses the JSON with UserServiceImplHelper. When parsing fails, it
 * reads an error code with BaseJsonHelper.formJsonRS. Successful sign-ups and logins write the
 * user id, forum id and access tokens into the SharedPreferencesDB singleton, then save the user
 * through UserDBUtil and mark it current. Later calls such as updateUser, changeUserPwd and the
 * notification flag depend on that stored state, taking the user id from shared preferences rather
 * than from their arguments.
 */
package com.brasanix.gallery.android.service.impl;

import android.content.Context;

import com.brasanix.gallery.android.api.UserRestfulApiRequester;
import com.brasanix.gallery.android.db.SharedPreferencesDB;
import com.brasanix.gallery.android.db.UserDBUtil;
import com.brasanix.gallery.android.model.UserInfoModel;
import com.brasanix.gallery.android.service.UserService;
import com.brasanix.gallery.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.gallery.android.service.impl.helper.UserServiceImplHelper;
import com.brasanix.gallery.android.util.MCLogUtil;
import com.brasanix.gallery.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息接口服务实现类
 * 
 */
public class UserServiceImpl implements UserService {

    private Context context;
    /**
     * Local user table access, created per service instance; it backs getAllUsers, getCurrUser and
     * the saves after sign-up and login.
     */
    private UserDBUtil userDBUtil;


    public UserServiceImpl(Context _context) {
        this.context = _context;
        userDBUtil = new UserDBUtil(this.context);
    }

    /**
     * 注册用户
     * 
     * @param email
     *            注册邮箱
     * @param password
     *            密码
     * @return
     */
    @Override
    public UserInfoModel regUser(String email, String password) {
        String jsonStr = UserRestfulApiRequester.regUser(context, email,
                password);
        UserInfoModel userInfoModel = UserServiceImplHelper
                .parseRegUserJson(jsonStr);
        // A failed registration still returns a model, never null. The error code is set even when
        // empty, so callers must check it before using any other field.
        if (userInfoModel == null) {
            userInfoModel = new UserInfoModel();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            userInfoModel.setErrorCode(errorCode);
        } else {
            // Email and password from the arguments are copied onto the model before it is stored
            // locally.
            userInfoModel.setEmail(email); 
            userInfoModel.setPwd(password);

            // Session ids and tokens go into shared preferences; isLogin, getLoginUserId and later
            // authenticated calls read them from there.
            SharedPreferencesDB.getInstance(context).updateUserInfo(
                    userInfoModel.getUserId(), userInfoModel.getForumId(),
                    userInfoModel.getUat(), userInfoModel.getUas());

            // After a plain registration the email doubles as the stored nickname.
            SharedPreferencesDB.getInstance(context).setNickName(email);

            userDBUtil.saveUserInfoModel(userInfoModel);

            // The model saved just above is then marked as the current user by its userId.
            userDBUtil.updateCurrentInfo(userInfoModel.getUserId());
        }

        return userInfoModel;
    }
    
	/**
	 * 通过开放平台注册用户
	 */
	public UserInfoModel regUserByOpenPlatform(String email,
			String icon, String password, int gender, String nickName,
			long platformId, String platformUserId) {

		String jsonStr = UserRestfulApiRequester.regUserByOpenPlatform(context, email, icon, password, gender, nickName, platformId, platformUserId);
		
		UserInfoModel userInfoModel = UserServiceImplHelper.parseRegUserByOpenPlatform(jsonStr);
		if (userInfoModel == null) {
			userInfoModel = new UserInfoModel();
			String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
			userInfoModel.setErrorCode(errorCode);
		} else {
			userInfoModel.setEmail(email);
			userInfoModel.setPwd(password);
			
			MCLogUtil.d("UserServiceImpl", "regUserByOpenPlatform userId-->"+userInfoModel.getUserId());
			
			SharedPreferencesDB.getInstance(context).updateUserInfo(
					userInfoModel.getUserId(), userInfoModel.getForumId(),
					userInfoModel.getUat(), userInfoModel.getUas());
			
			// Unlike regUser, the stored nickname comes from the nickName argument rather than
			// from the email.
			SharedPreferencesDB.getInstance(context).setNickName(nickName);
			
			userDBUtil.saveUserInfoModel(userInfoModel);
			
			userDBUtil.updateCurrentInfo(userInfoModel.getUserId());
		}
		return userInfoModel;
	}

    /**
     * 获取本地已存在的所有用户
     * 
     * @return
     */
    @Override
    public List<UserInfoModel> getAllUsers() {
        // Reads only the local table; no request is made.
        return userDBUtil.getAllUsers();
    }

    @Override
    public UserInfoModel loginUser(String email, String password) {
        String jsonStr = UserRestfulApiRequester.loginUser(context, email,
                password);

        UserInfoModel userInfoModel = UserServiceImplHelper
                .parseLoginUserJson(jsonStr);
        if (userInfoModel == null) {
            userInfoModel = new UserInfoModel();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            userInfoModel.setErrorCode(errorCode);
        } else {
            // Login follows the same storage steps as registration but leaves the stored nickname
            // unchanged.
            userInfoModel.setEmail(email);
            userInfoModel.setPwd(password);

            SharedPreferencesDB.getInstance(context).updateUserInfo(
                    userInfoModel.getUserId(), userInfoModel.getForumId(),
                    userInfoModel.getUat(), userInfoModel.getUas());

            userDBUtil.saveUserInfoModel(userInfoModel);

            userDBUtil.updateCurrentInfo(userInfoModel.getUserId());
        }

        return userInfoModel;
    }

    /**
     * 根据本地数据库获取当前用户信息
     * 
     * @return
     */
    @Override
    public UserInfoModel getCurrUser() {
        return userDBUtil.getCurrentUserInfo();
    }

    /**
     * 修改用户密码
     * 
     * @param oldPassword
     *            修改前的密码
     * @param newPassword
     *            修改后的密码
     * @return
     */
    @Override
    public UserInfoModel changeUserPwd(String oldPassword, String newPassword) {
        String jsonStr = UserRestfulApiRequester.changeUserPwd(context,
                oldPassword, newPassword);

        // The returned model is never null. On success it carries only the user id and new
        // password; on failure it carries the error code.
        UserInfoModel userInfoModel = new UserInfoModel();
        boolean isSucc = UserServiceImplHelper.parseChangePwdJson(jsonStr);
        if (isSucc) {
            // The user id comes from shared preferences, so a prior login or registration must
            // have stored one.
            userInfoModel.setUserId(SharedPreferencesDB.getInstance(context)
                    .getUserId());
            userInfoModel.setPwd(newPassword);
            userDBUtil.updatePwd(userInfoModel.getUserId(),
                    userInfoModel.getPwd());
        } else {
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            // When the reply fails without a readable code, the model carries neither a user id
            // nor an error code.
            if (!StringUtil.isEmpty(errorCode)) {
                userInfoModel.setErrorCode(errorCode);

                MCLogUtil.d("ErrorCode-->", userInfoModel.getErrorCode());
            }
        }

        return userInfoModel;
    }

    /**
     * 上传用户头像
     * 
     * @param uploadFile
     *            图片的路径
     * @return 成功时为头像路径, 失败时为 "#" 加错误码
     */
    @Override
    public String uploadIcon(String uploadFile) {
        String jsonStr = UserRestfulApiRequester.uploadIcon(context, uploadFile);

        String iconPath = UserServiceImplHelper.parseUploadIconJson(jsonStr);
        // Errors come back in the same string as the path, prefixed with '#', so callers test the
        // first character. A failure with no code still yields a string starting with '#'.
        if (iconPath == null) {
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            iconPath = "#" + errorCode;
        }

        return iconPath;
    }

    /**
     * 更新用户信息
     * 
     * @param nickName
     *            昵称
     * @param icon
     *            头像路径
     * @param gender
     *            性别
     * @param signature
     *            签名
     * @return
     */
    @Override
    public String updateUser(String nickName, String icon, int gender,
            String signature) {
        String jsonStr = UserRestfulApiRequester.updateUser(context, nickName,
                icon, gender, signature);

        // Stays null on success; on failure it takes the extracted error code.
        String errCode = null;
        boolean isUpdateSucc = UserServiceImplHelper
                .parseUpdateUserJson(jsonStr);
        if (!isUpdateSucc) {
            errCode = BaseJsonHelper.formJsonRS(jsonStr);
        } else {
            long userId = SharedPreferencesDB.getInstance(context).getUserId();
            // Only nickname, icon and gender are written locally; the signature is sent to the
            // server but not stored here.
            userDBUtil.updateUserInfo(userId, nickName, icon, gender);
        }

        return errCode;
    }

    @Override
    public UserInfoModel getUserInfo(long userId) {
        String jsonStr = UserRestfulApiRequester.getUserInfo(context, userId);
        UserInfoModel userInfoModel = UserServiceImplHelper
                .parseGetUserInfoJson(jsonStr);
        // Never returns null; a failed parse yields a model holding only the error code.
        if (userInfoModel == null) {
            userInfoModel = new UserInfoModel();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            userInfoModel.setErrorCode(errorCode);
        }

        return userInfoModel;
    }

    @Override
    public String followUser(long currentUserId, long focusId) {
        String jsonStr = UserRestfulApiRequester.followUser(context,
                currentUserId, focusId);
        // The extracted code is returned without a separate success check, so interpreting it is
        // left to the caller.
        return BaseJsonHelper.formJsonRS(jsonStr);
    }

    @Override
    public String unfollowUser(long currentUserId, long focusId) {
        String jsonStr = UserRestfulApiRequester.unfollowUser(context,
                currentUserId, focusId);
        return BaseJsonHelper.formJsonRS(jsonStr);
    }

    @Override
    public UserInfoModel getUser() {
        String jsonStr = UserRestfulApiRequester.getUser(context);

        UserInfoModel userInfoModel = UserServiceImplHelper
                .parseGetUserJson(jsonStr);
        if (userInfoModel == null) {
            userInfoModel = new UserInfoModel();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            userInfoModel.setErrorCode(errorCode);
        }

        return userInfoModel;
    }

    @Override
    public String logout() {
        // Always null, because the outcome of the background request is not awaited.
        final String errorCode = null;
        // 退出登录请求在后台线程中发送, 不等待结果
        new Thread() {

            @Override
            public void run() {
                String jsonStr = UserRestfulApiRequester.logout(context);
                // The parsed result is ignored, and the session is cleared whatever the server
                // answers. This runs on another thread, so isLogin can still return true briefly
                // after logout returns.
                UserServiceImplHelper.parseLogoutJson(jsonStr);
                SharedPreferencesDB.getInstance(context).removeUserInfo();
            }

        }.start();

        return errorCode;
    }

    @Override
    public boolean isLogin() {
        String accessToken = SharedPreferencesDB.getInstance(context)
                .getAccessToken();
        String accessSecret = SharedPreferencesDB.getInstance(context)
                .getAccessSecret();
        // Only null is checked, so any stored pair of token and secret counts as logged in, even
        // empty strings.
        boolean result = (accessToken != null && accessSecret != null);

        return result;
    }

    @Override
    public long getLoginUserId() {
        // Returns whichever id the last sign-up, login or open-platform parse stored.
        return SharedPreferencesDB.getInstance(context).getUserId();
    }

    @Override
    public String getNickname() {

        return SharedPreferencesDB.getInstance(context).getNickName();
    }

    @Override
    public List<UserInfoModel> getUserFriendList(long userId, int page,
            int pageSize) {
        String jsonStr = UserRestfulApiRequester.getUserFriendList(context,
                userId, page, pageSize);
        // page and pageSize also go to the parser. On failure the same single-entry error list as
        // elsewhere is built.
        List<UserInfoModel> userFriendList = UserServiceImplHelper
                .parseUserFriendListJson(jsonStr, page, pageSize);
        if (userFriendList == null) {
            userFriendList = new ArrayList<UserInfoModel>();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(errorCode)) {
                UserInfoModel userFriendModel = new UserInfoModel();
                userFriendModel.setErrorCode(errorCode);
                userFriendList.add(userFriendModel);
            }
        }

        return userFriendList;
    }

	@Override
	public UserInfoModel parseOpenplatformUserInfo(String jsonStr) {
		// Parses a JSON string supplied by the caller, and no request is made. On success the
		// session tokens and current user are updated, but unlike registration the model is not
		// saved to the local user table.
		UserInfoModel userInfoModel = UserServiceImplHelper.parseOpenplatformUserInfo(jsonStr);
        if (userInfoModel != null) {
        	SharedPreferencesDB.getInstance(context).updateUserInfo(
                    userInfoModel.getUserId(), userInfoModel.getForumId(),
                    userInfoModel.getUat(), userInfoModel.getUas());
            userDBUtil.updateCurrentInfo(userInfoModel.getUserId());
        }
        return userInfoModel;
	}
	
	@Override
	public void setReplyNotificationFlag(boolean isNotifyReply) {
		// A fresh instance is built only to read the login user id from shared preferences, so the
		// flag is stored per user.
		UserService userService = new UserServiceImpl(context);
		SharedPreferencesDB.getInstance(context).setReplyNotificationFlag(isNotifyReply,userService.getLoginUserId()) ;
		
	}
	
	@Override
	public boolean getReplyNotificationFlag() {
		UserService userService = new UserServiceImpl(context);
		// Reads the flag for the currently stored user id, matching the key
		// setReplyNotificationFlag writes under.
		return SharedPreferencesDB.getInstance(context).getReplyNotificationFlag(userService.getLoginUserId());
		
	}

}
