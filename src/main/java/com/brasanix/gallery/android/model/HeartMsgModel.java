/*
 * Carries one private message between two users, together with counters about messages and
 * notices, as fields with getters and setters and no other logic. The sender and the receiver each
 * have an id, a nickname and an icon. The message itself has its content, id, creation time and
 * send status. The counters and hbTime ride along in the same object.
 */
package com.brasanix.gallery.android.model;

/**
 * 私信Model
 */
public class HeartMsgModel extends BaseModel {

    /**
     * Version value Java serialization compares when this class is serialized; keep it unchanged
     * unless stored copies may be dropped.
     */
    private static final long serialVersionUID = -6525988241097258223L;
    
    /**
     * 回复数 
     */
    private int replyNoticeNum;

	/**
	 * 私信消息总数
	 */
	private int msgTotalNum;

	/**
	 * 重复发消息的时间
	 */
	private int hbTime;

	/**
    * 消息记录id
    */
    private long msgId;
    
	/**
     * 发送者ID
     */
    private long formUserId;
    
    /**
     * 发送者名称
     */
    private String fromUserNickname;
    
    /**
     * 发送者头像
     */
    private String fromUserIcon;
    
    /**
     * 接受者ID
     */
    private long toUserId;
    
    /**
     * 接受者名称
     */
    private String toUserNickName;
    
    /**
     * 接受者头像
     */
    private String toUserIcon;
    
    /**
     * 消息内容
     */
    private String content;
    
    /**
     * 发送时间
     */
    private long createDate;
    
    /**
     * 持久化存储条数
     */
    private int dbSaveNum;
    
    /**
     * 发送状态
     */
    private int sendStatus;

	/**
	 * 关系的通知提醒
	 */
	private int relationalNoticeNum;

	/**
	 * Counters and hbTime are ints that stay 0 until their setters run.
	 */
	public int getReplyNoticeNum() {
		return replyNoticeNum;
	}

	public void setReplyNoticeNum(int replyNoticeNum) {
		this.replyNoticeNum = replyNoticeNum;
	}

	public int getMsgTotalNum() {
		return msgTotalNum;
	}

	public void setMsgTotalNum(int msgTotalNum) {
		this.msgTotalNum = msgTotalNum;
	}

	public int getHbTime() {
		return hbTime;
	}

	public void setHbTime(int hbTime) {
		this.hbTime = hbTime;
	}

	/**
	 * Getter and setter keep the field's spelling formUserId while the other sender members use
	 * fromUser, so mapping code must match each name exactly.
	 */
	public long getFormUserId() {
        return formUserId;
    }

    public void setFormUserId(long formUserId) {
        this.formUserId = formUserId;
    }

    public String getFromUserNickname() {
        return fromUserNickname;
    }

    public void setFromUserNickname(String fromUserNickname) {
        this.fromUserNickname = fromUserNickname;
    }

    public String getFromUserIcon() {
        return fromUserIcon;
    }

    public void setFromUserIcon(String fromUserIcon) {
        this.fromUserIcon = fromUserIcon;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserNickName() {
        return toUserNickName;
    }

    public void setToUserNickName(String toUserNickName) {
        this.toUserNickName = toUserNickName;
    }

    public String getToUserIcon() {
        return toUserIcon;
    }

    public void setToUserIcon(String toUserIcon) {
        this.toUserIcon = toUserIcon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    /**
     * Accessor names spell DBSaveNum in capitals while the field is dbSaveNum; a JavaBeans-style
     * mapper derives the property name DBSaveNum from these accessors, not dbSaveNum.
     */
    public int getDBSaveNum() {
        return dbSaveNum;
    }

    public void setDBSaveNum(int dbSaveNum) {
        this.dbSaveNum = dbSaveNum;
    }

    /**
     * sendStatus is a plain int; the meaning of each value is set by callers, not here.
     */
    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

	public int getRelationalNoticeNum() {
		return relationalNoticeNum;
	}

	public void setRelationalNoticeNum(int relationalNoticeNum) {
		this.relationalNoticeNum = relationalNoticeNum;
	}
}
