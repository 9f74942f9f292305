/*
 * Pairs a TopicModel and a ReplyModel with an int postType. The class sets neither reference, so
 * each stays null until its setter runs, and nothing here checks that postType matches the one
 * that is set.
 */
package com.brasanix.gallery.android.model;

/**
 * 此model的用途是放一些返回值中公共的部分，包含topic的model的主要属性和reply的model的主要属性
 */
public class PostsModel extends BaseModel {

    private static final long serialVersionUID = -5078627872731991977L;

    /**
     * 图集
     */
    private TopicModel topic;

    /**
     * 评论或回复
     */
    private ReplyModel reply;

    /**
     * 类型
     */
    private int postType;

    public TopicModel getTopic() {
        return topic;
    }

    public void setTopic(TopicModel topic) {
        this.topic = topic;
    }

    public ReplyModel getReply() {
        return reply;
    }

    public void setReply(ReplyModel reply) {
        this.reply = reply;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

}
