/*
 * Serializable bean for one comment: who wrote it, the text and a long time value, on top of
 * BaseModel's paging fields.
 */
package com.brasanix.gallery.android.model;

/**
 * 评论
 */
public class CommentModel extends BaseModel {

    private static final long serialVersionUID = 1876632572181650306L;

    /**
     * 评论用户id
     */
    private long userId;

    /**
     * 评论用户昵称
     */
    private String username;

    /**
     * 评论内容
     */
    private String content;

    /**
     * 评论时间
     */
    private long date;

    public long getUserId() {
        return userId;
    }

    /**
     * userId is long like UserInfoModel.userId, so the two compare without conversion.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDate() {
        return date;
    }

    /**
     * No unit is fixed here; the value is stored exactly as set.
     */
    public void setDate(long date) {
        this.date = date;
    }
}
