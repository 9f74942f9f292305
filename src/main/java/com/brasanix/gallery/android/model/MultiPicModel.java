/*
 * Serializable bean for the pictures of one multi-picture album, holding album-level counters and
 * a list of MultiPicSingleModel entries that carries the individual items.
 */
package com.brasanix.gallery.android.model;

import java.util.List;

/**
 * 多图图集的图片
 */
public class MultiPicModel extends BaseModel {

    private static final long serialVersionUID = -3196725921109904760L;

    /**
     * 版块id
     */
    private long boardId;

    /**
     * 标题
     */
    private String title;

    /**
     * 分享数
     */
    private int shareNum;

    /**
     * 收藏数
     */
    private int favorsNum;

    /**
     * 当前用户是否已收藏
     */
    private boolean favourites;

    /**
     * 评论数
     */
    private int replies;

    /**
     * 图片列表
     */
    private List<MultiPicSingleModel> multiPicSingleModels;

    /**
     * boardId is long, the same as MultiGalleryModel.boardId.
     */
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

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getFavorsNum() {
        return favorsNum;
    }

    /**
     * favorsNum and favourites are separate fields, and changing the flag does not change the
     * count here.
     */
    public void setFavorsNum(int favorsNum) {
        this.favorsNum = favorsNum;
    }

    public boolean isFavourites() {
        return favourites;
    }

    public void setFavourites(boolean favourites) {
        this.favourites = favourites;
    }

    public int getReplies() {
        return replies;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }

    /**
     * Returns the stored list object itself, so a caller that edits it edits this model's list;
     * the setter likewise keeps the caller's list without copying, and it is null until set.
     */
    public List<MultiPicSingleModel> getMultiPicSingleModels() {
        return multiPicSingleModels;
    }

    public void setMultiPicSingleModels(List<MultiPicSingleModel> multiPicSingleModels) {
        this.multiPicSingleModels = multiPicSingleModels;
    }
}
