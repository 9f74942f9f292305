package com.brasanix.gallery.android.constant;

/**
 * Key names and numeric codes for user data exchanged with the server: profile fields, follow,
 * black-list and online states, password change keys, login token and secret, and platform ids.
 */
public interface UserConstant {
    //---------------------------------------start ---------------------------------//
    // 用户信息
    // api 接受部分
    String USER_ICON_PATH="pic_path";
    String USER_INFO_ID="userId";
    /**
     * NICK_NAME and USER_GET_NAME are name, while USER_NICKNAME is nickname.
     */
    String NICK_NAME="name";
    String USER_GENDER="gender";
    String USER_NICKNAME="nickname";
    String USER_PASSWORD="password";
    String USER_EMAIL = "email";
    /**
     * USER_ID is uid while USER_INFO_ID is userId, so the two keys are different strings.
     */
    String USER_ID = "uid";
    String FORUM_ID = "fid";
    String CREDITS = "credits";
    String GOLD_NUM = "gold_num";
    /**
     * USER_ICON, RECEIVED_USER_ICON and USER_GET_ICON all hold icon.
     */
    String USER_ICON = "icon";
    String ESSENCE_NUM = "essence_num";
    String TOPIC_NUM = "topic_num";
    String ROLE_NUM = "role_num";
    String REGISTER = "register";
    String FOLLOW_ID = "followId";
    String REPLY_POSTS_NUM = "reply_posts_num";
    String RECEIVED_USER_ICON = "icon";
    String BASE_URL = "baseUrl";
    String GENDER = "gender";
    String LAST_LOGIN_TIME = "last_login_time";
    String STATUS="status";
    String LIST = "list";
    String USER_BEAN = "userBean";
    String USER_GET_NAME = "name";
    String USER_GET_EMAIL = "email";
    String USER_GET_GENDER = "gender";
    String USER_GET_ICON = "icon";
    String USER_GET_ICON_URL = "icon_url";
    // user_friend 
    int USER_FEMALE = 0;
    /**
     * USER_FEMALE 0 and USER_MALE 1 have the same values as MCConstant.GENDER_FEMALE and
     * GENDER_MALE.
     */
    int USER_MALE = 1;
    
    int USER_STATUS_OFFLINE = 0 ;
    int USER_STATUS_ONLINE = 1;
    
    // 朋友数量
    String USER_FRIEND_NUM ="friend_num";
    // 收藏数量
    String USER_FAVOR_NUM ="favor_num";
    
    String USER_INFO = "userInfo";
    
    // 用户关注类型
    int USER_IS_FOLLOW = 1;
    int USER_IS_UNFOLLOW = 0;
    String IS_FOLLOW = "is_follow";
    
    String IS_BLACK_USER="is_black";

    
  //-----------------------------------start 个人信息 --------------------------------//
    // 用戶簽名
    String USER_SIGNATRUE = "signature";
    //-----------------------------------end 个人信息 --------------------------------//
    
    
    //-----------------------------------start 密码修改 --------------------------------//
    String USER_OLDPASSWORD = "oldPwd";
    /**
     * USER_NEWPASSWORD reuses password, the same key as USER_PASSWORD.
     */
    String USER_NEWPASSWORD = "password";
    //-----------------------------------end 密码修改 --------------------------------//
   
    
    
    // ----------------------------------start userdb login -------------------------//
    
    String USER_ACCESS_TOKEN = "token";
    
    /**
     * USER_ACCESS_TOKEN and USER_ACCESS_SECERT hold the same strings as
     * BaseRestfulApiConstant.TOKEN and SECRET.
     */
    String USER_ACCESS_SECERT = "secret";
    
    // ----------------------------------end userdb login -------------------------//
    
    // ---------------------------------------end-------------------------------------//
    
    
    String PLATFORM_ID = "platformId";
    String PLATFORM_USER_ID="platformUserId";
    
}
