/*
 * Holds one notice about activity on a topic. It carries the board and topic ids, the replier's
 * nickname, the reply and remind ids, int read and reply flags, the quoted text, the reply time
 * and a list of content pieces. It is a plain bean, and each accessor returns or replaces its
 * field directly.
 */
package com.brasanix.gallery.android.model;

import java.util.List;

/**
 * 通知公共类 赞、顶、评论等
 */
public class PostsNoticeModel extends BaseModel {

    /**
     * Version value Java serialization checks when this class is serialized.
     */
    private static final long serialVersionUID = 6472536821625859659L;

    /**
     * 版块id
     */
    private int boardId;

    /**
     * 主题id
     */
    private int topicId;

    /**
     * 是否已读取
     */
    private int isRead;

    /**
     * 是否回复
     */
    private int isReply;

    /**
     * 引用内容
     */
    private String quoteContent;

    /**
     * 回复时间
     */
    private long repliedDate;

    /**
     * 回复人昵称
     */
    private String replyNickName;

    /**
     * 回复id
     */
    private int replyPostId;

    /**
     * 回复提醒id
     */
    private int replyRemindId;

    /**
     * 主题名
     */
    private String topicSubject;

    /**
     * 通知内容
     */
    private List<TopicContentModel> replyContentList;

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    /**
     * isRead and isReply are int flags rather than booleans; which values mean yes is decided by
     * the code that fills them.
     */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsReply() {
        return isReply;
    }

    public void setIsReply(int isReply) {
        this.isReply = isReply;
    }

    public String getQuoteContent() {
        return quoteContent;
    }

    public void setQuoteContent(String quoteContent) {
        this.quoteContent = quoteContent;
    }

    public long getRepliedDate() {
        return repliedDate;
    }

    public void setRepliedDate(long repliedDate) {
        this.repliedDate = repliedDate;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    public int getReplyPostId() {
        return replyPostId;
    }

    public void setReplyPostId(int replyPostId) {
        this.replyPostId = replyPostId;
    }

    public int getReplyRemindId() {
        return replyRemindId;
    }

    public void setReplyRemindId(int replyRemindId) {
        this.replyRemindId = replyRemindId;
    }

    public String getTopicSubject() {
        return topicSubject;
    }

    public void setTopicSubject(String topicSubject) {
        this.topicSubject = topicSubject;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show in this model; it stays
     * null until set.
     */
    public List<TopicContentModel> getReplyContentList() {
        return replyContentList;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits by the caller also
     * change this notice.
     */
    public void setReplyContentList(List<TopicContentModel> replyContentList) {
        this.replyContentList = replyContentList;
    }

}
