/*
 * Describes one image: its id, address, width-to-height ratio, description, owner nickname, the
 * board and topic it belongs to, and its download and share counts. Fields are only read and
 * written through their accessors. toString prints them all in a bracketed name=value list.
 */
package com.brasanix.gallery.android.model;

/**
 * 多图上传
 */
public class MultiPicSingleModel extends BaseModel {
    
    /**
     * Version value Java serialization checks for this class; changing it makes earlier serialized
     * forms fail to load.
     */
    private static final long serialVersionUID = -6768237221102408744L;
    
    /**
     * 图片下载次数
     */
    private int downloadNum;
    
    /**
     * 描述
     */
    private String description;
    
    /**
     * 图片id
     */
    private long imageInfoId;
    
    /**
     * boardId
     */
    private long boardId;
    
    /**
     * topicId
     */
    private long topicId;
    
    /**
     * 图片宽高比例
     */
    private double ratio;
    
    /**
     * 图片分享次数
     */
    private int shareNum;
    
    /**
     * 图片地址
     */
    private String url;
    
    /**
     * userNickName
     */
    private String userNickName;

    /**
     * 描述
     * @return
     */
    public String getDescription() {
        return description;
    }

    /**
     * 描述
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 下载次数
     * @return
     */
    public int getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
    }

    /**
     * 图片信息id
     * @return
     */
    public long getImageInfoId() {
        return imageInfoId;
    }

    public void setImageInfoId(long imageInfoId) {
        this.imageInfoId = imageInfoId;
    }

    /**
     * 图片宽高比例
     * @return
     */
    public double getRatio() {
        return ratio;
    }

    /**
     * Ratio is stored exactly as given; for a 1200x800 image a caller would pass 1200/800 = 1.5,
     * and no range is enforced here.
     */
    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    /**
     * 分享次数
     * @return
     */
    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    /**
     * 图片地址
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 用户昵称
     * @return
     */
    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    /**
     * boardId and topicId are long here, while PostsNoticeModel holds these ids as int.
     */
    public long getBoardId() {
        return boardId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    @Override
    public String toString() {
        // Lists every field, starting with description rather than in declaration order; null
        // strings appear as the text null, e.g. url=null.
        return "MultiPicSingleModel [description=" + description
                + ", downloadNum=" + downloadNum + ", imageInfoId="
                + imageInfoId + ", boardId=" + boardId + ", topicId=" + topicId
                + ", ratio=" + ratio + ", shareNum=" + shareNum + ", url="
                + url + ", userNickName=" + userNickName + "]";
    }

}
