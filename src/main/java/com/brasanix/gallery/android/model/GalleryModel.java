/*
 * Serializable bean for one item in the waterfall picture list; besides the picture fields it can
 * mark an item as an ad slot through ad and adPosition, all set and read through plain accessors.
 */
package com.brasanix.gallery.android.model;

/**
 * 图片列表（瀑布流）中的一项
 */
public class GalleryModel extends BaseModel {

    private static final long serialVersionUID = 6733131366023003391L;

    /**
     * 图集id
     */
    private int topicId;

    /**
     * 版块id
     */
    private int boardId;

    /**
     * 标题
     */
    private String title;

    /**
     * 图片地址
     */
    private String url;

    /**
     * 原图地址
     */
    private String originalUrl;

    /**
     * 高宽比
     */
    private float ratio;

    /**
     * 上传用户昵称
     */
    private String userName;

    /**
     * 类型
     */
    private int type;

    /**
     * 状态
     */
    private int status;

    /**
     * 是否为广告占位
     */
    private boolean ad;

    /**
     * 广告位置
     */
    private int adPosition;

    /**
     * topicId and boardId are int here but long in MultiGalleryModel, so moving ids from that
     * class into this one needs a narrowing cast.
     */
    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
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

    /**
     * originalUrl is kept apart from url, so a list picture and the full picture can be loaded
     * from different addresses.
     */
    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * The ratio is stored as given; nothing here derives it or guards against 0 or negative
     * values.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * A boolean field named ad gets the is-prefixed getter isAd, the JavaBean form for booleans.
     */
    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }
}
