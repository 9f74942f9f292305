/*
 * Serializable bean for a user: id, forum id, session token pair, account fields, profile and
 * counters. UserServiceImplHelper fills it from JSON replies and UserDBUtilHelper from rows of the
 * stored user table.
 */
package com.brasanix.gallery.android.model;

/**
 * 用户信息
 */
public class UserInfoModel extends BaseModel {

    private static final long serialVersionUID = -8302193421795284035L;

    /**
     * 用户id
     */
    private long userId;

    /**
     * 论坛id
     */
    private int forumId;

    /**
     * accessToken
     */
    private String uat;

    /**
     * accessSecret
     */
    private String uas;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 密码（MD5）
     */
    private String pwd;

    /**
     * 昵称
     */
    private String nickname;

    /**
     * 头像
     */
    private String icon;

    /**
     * 性别
     */
    private int gender;

    /**
     * 签名
     */
    private String signature;

    /**
     * 积分
     */
    private int score;

    /**
     * 信用
     */
    private int credits;

    /**
     * 是否为当前用户
     */
    private int currUser;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * UserServiceImplHelper sets forumId in parseLoginInfo; UserDBUtilHelper never reads it, so
     * models built from the database keep 0.
     */
    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public String getUat() {
        return uat;
    }

    /**
     * uat and uas stay null, not empty, when a login reply lacks them, because parseLoginInfo
     * passes null as the optString fallback.
     */
    public void setUat(String uat) {
        this.uat = uat;
    }

    public String getUas() {
        return uas;
    }

    public void setUas(String uas) {
        this.uas = uas;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * pwd is filled from the database row by UserDBUtilHelper; the JSON parsers in
     * UserServiceImplHelper never set it.
     */
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * An icon set by fillUser already has the reply's icon base address in front of it, unless the
     * icon was empty.
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    /**
     * currUser is an int, matching its INTEGER column in the user table, rather than a boolean.
     */
    public int getCurrUser() {
        return currUser;
    }

    public void setCurrUser(int currUser) {
        this.currUser = currUser;
    }
}
