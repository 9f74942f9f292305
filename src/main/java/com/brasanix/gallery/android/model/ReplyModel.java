/*
 * Holds one reply on a topic: who wrote it and when, and its text as a whole string, a short
 * summary and a list of content pieces. It also carries an optional quote of the topic it answers,
 * a status, and the flags hasImg and isHasNext. All members are plain accessors with no logic.
 */
package com.brasanix.gallery.android.model;

import java.util.List;

/**
 * 回复
 */
public class ReplyModel extends BaseModel {

    /**
     * Version value Java serialization checks when this class is serialized.
     */
    private static final long serialVersionUID = 6472536821625859659L;

    /**
     * 发帖用户id
     */
    private long replyUserId;

    /**
     * 回复postId
     */
    private int replyPostsId;

    /**
     * 回复内容
     */
    private String replyContent;

    /**
     * 发帖用户昵称
     */
    private String userNickName;

    /**
     * 发帖时间
     */
    private long postsDate;

    /**
     * 头像地址
     */
    private String icon;
    
    
    /**
     * 标题
     */
    private String title;

    
    /**
     * 是否为引用图集回复
     */
    private boolean isQuote;

    /**
     * 引用图集回复的图片地址
     */
    private String quoteContent;

    /**
     * 引用图集回复的图集名称
     */
    private String quoteUserName;

    /**
     * 状态
     */
    private int status;

    /**
     * 回复详细内容
     */
    private List<TopicContentModel> replyContentList;

    /**
     * 回复摘要
     */
    private String shortContent;

    /**
     * 是否显示有图片
     */
    private boolean hasImg;

    /**
     * hasNext
     */
    private boolean isHasNext;


    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
    }

    /**
     * replyPostsId is an int, so it holds ids only up to 2147483647, while the user id and date
     * fields are long.
     */
    public int getReplyPostsId() {
        return replyPostsId;
    }

    public void setReplyPostsId(int replyPostsId) {
        this.replyPostsId = replyPostsId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public long getPostsDate() {
        return postsDate;
    }

    public void setPostsDate(long postsDate) {
        this.postsDate = postsDate;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Boolean getter and setter drop the field's is prefix, so JavaBeans-style tools expose this
     * property as quote, not isQuote.
     */
    public boolean isQuote() {
        return isQuote;
    }

    public void setQuote(boolean isQuote) {
        this.isQuote = isQuote;
    }

    public String getQuoteContent() {
        return quoteContent;
    }

    public void setQuoteContent(String quoteContent) {
        this.quoteContent = quoteContent;
    }

    public String getQuoteUserName() {
        return quoteUserName;
    }

    public void setQuoteUserName(String quoteUserName) {
        this.quoteUserName = quoteUserName;
    }

    /**
     * status is a plain int whose values are set and read elsewhere.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the stored list, not a copy; it is null until setReplyContentList runs.
     */
    public List<TopicContentModel> getReplyContentList() {
        return replyContentList;
    }

    public void setReplyContentList(List<TopicContentModel> replyContentList) {
        this.replyContentList = replyContentList;
    }

    public String getShortContent() {
        return shortContent;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    /**
     * hasImg is set on its own; nothing here derives it from the contents of replyContentList.
     */
    public boolean isHasImg() {
        return hasImg;
    }

    public void setHasImg(boolean hasImg) {
        this.hasImg = hasImg;
    }

    /**
     * The is prefix appears only once in these accessors, so the pair isHasNext/setHasNext maps to
     * a property named hasNext.
     */
    public boolean isHasNext() {
        return isHasNext;
    }

    public void setHasNext(boolean isHasNext) {
        this.isHasNext = isHasNext;
    }

}
