/*
 * Serializable bean for one multi-picture album entry: topic and board ids, title and cover
 * address on top of BaseModel's paging fields.
 */
package com.brasanix.gallery.android.model;

/**
 * 多图图集
 */
public class MultiGalleryModel extends BaseModel {

    private static final long serialVersionUID = -6921692654056874783L;

    /**
     * 图集id
     */
    private long topicId;

    /**
     * 版块id
     */
    private long boardId;

    /**
     * 标题
     */
    private String title;

    /**
     * 封面地址
     */
    private String url;

    /**
     * Ids are long here, wider than the int ids of GalleryModel, so any int id fits without loss.
     */
    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public long getBoardId() {
        return boardId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
