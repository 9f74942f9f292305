/*
 * Serializable bean for the detail view of one picture: topic and board ids, uploader, text,
 * counters, flags, times and the camera EXIF values, each with a plain getter and setter and no
 * logic. Every field starts at 0, null or false, so any field never set keeps that default.
 */
package com.brasanix.gallery.android.model;

/**
 * 图片详情
 */
public class ImageInfoModel extends BaseModel {

    /**
     * Kept fixed so serialized instances survive field additions that Java serialization treats as
     * compatible.
     */
    private static final long serialVersionUID = 3283504794315334565L;

    /**
     * 图集id
     */
    private int topicId;

    /**
     * 版块id
     */
    private int boardId;

    /**
     * 论坛id
     */
    private int forumId;

    /**
     * 上传用户id
     */
    private long userId;

    /**
     * 上传用户昵称
     */
    private String userNickName;

    /**
     * 标题
     */
    private String title;

    /**
     * 描述
     */
    private String description;

    /**
     * 图片地址
     */
    private String url;

    /**
     * 图片路径
     */
    private String picPath;

    /**
     * 高宽比
     */
    private float ratio;

    /**
     * 精华
     */
    private int essence;

    /**
     * 点击数
     */
    private int hits;

    /**
     * 热门
     */
    private int hot;

    /**
     * 置顶
     */
    private int top;

    /**
     * 投票
     */
    private int poll;

    /**
     * 状态
     */
    private int status;

    /**
     * 类型
     */
    private int type;

    /**
     * 最后回复时间
     */
    private long lastReplyDate;

    /**
     * 创建时间
     */
    private long createTime;

    /**
     * 来源
     */
    private String sourceName;

    /**
     * 评论数
     */
    private int replies;

    /**
     * 收藏数
     */
    private int favorNum;

    /**
     * 下载数
     */
    private int downloadNum;

    /**
     * 分享数
     */
    private int shareNum;

    /**
     * 当前用户是否已收藏
     */
    private boolean favors;

    /**
     * exif id
     */
    private int imageExifId;

    /**
     * 相机厂商
     */
    private String companyName;

    /**
     * 拍摄日期
     */
    private long shootingDate;

    /**
     * 规格
     */
    private String size;

    /**
     * 焦距
     */
    private int focalLength;

    /**
     * 光圈
     */
    private String aperture;

    /**
     * 曝光时间
     */
    private int exposureTime;

    /**
     * 感光度
     */
    private int sensitivity;

    /**
     * 是否闪光灯
     */
    private boolean flash;

    /**
     * 测光模式
     */
    private String meteringMode;

    /**
     * topicId and boardId are int, matching GalleryModel, so ids taken from a list item pass here
     * without narrowing.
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

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    /**
     * userId is long as in UserInfoModel and CommentModel, while forumId is an int like
     * UserInfoModel.forumId.
     */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * title and description stay null until set, and the getters return them unchanged.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * url and picPath are separate strings and neither is derived from the other here.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * ratio is a float stored as given; nothing here rules out 0, so code that divides by it has
     * to check first.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * essence, hot, top and poll are ints rather than booleans, and no mapping to true or false is
     * done here, so callers decide which values count as set.
     */
    public int getEssence() {
        return essence;
    }

    public void setEssence(int essence) {
        this.essence = essence;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getPoll() {
        return poll;
    }

    public void setPoll(int poll) {
        this.poll = poll;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * lastReplyDate, createTime and shootingDate are longs with no unit fixed in this class.
     */
    public long getLastReplyDate() {
        return lastReplyDate;
    }

    public void setLastReplyDate(long lastReplyDate) {
        this.lastReplyDate = lastReplyDate;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * The counters replies, favorNum, downloadNum and shareNum are plain ints; nothing here keeps
     * them in step when favors changes.
     */
    public int getReplies() {
        return replies;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }

    public int getFavorNum() {
        return favorNum;
    }

    public void setFavorNum(int favorNum) {
        this.favorNum = favorNum;
    }

    public int getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    /**
     * favors uses the is-prefixed getter isFavors, the JavaBean form for a boolean field.
     */
    public boolean isFavors() {
        return favors;
    }

    public void setFavors(boolean favors) {
        this.favors = favors;
    }

    /**
     * The EXIF values from here on are set independently, so any of them may be unset while others
     * hold values.
     */
    public int getImageExifId() {
        return imageExifId;
    }

    public void setImageExifId(int imageExifId) {
        this.imageExifId = imageExifId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public long getShootingDate() {
        return shootingDate;
    }

    public void setShootingDate(long shootingDate) {
        this.shootingDate = shootingDate;
    }

    /**
     * size is a String here but an int in ImageUploadInfoModel, so the two cannot be copied across
     * directly.
     */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(int focalLength) {
        this.focalLength = focalLength;
    }

    /**
     * aperture is text while focalLength, exposureTime and sensitivity are ints, so each keeps
     * whatever form it was set in.
     */
    public String getAperture() {
        return aperture;
    }

    public void setAperture(String aperture) {
        this.aperture = aperture;
    }

    public int getExposureTime() {
        return exposureTime;
    }

    public void setExposureTime(int exposureTime) {
        this.exposureTime = exposureTime;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * flash defaults to false, which cannot be told apart from a value that was never set.
     */
    public boolean isFlash() {
        return flash;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    /**
     * meteringMode is free text; no list of allowed modes is kept here.
     */
    public String getMeteringMode() {
        return meteringMode;
    }

    public void setMeteringMode(String meteringMode) {
        this.meteringMode = meteringMode;
    }
}
