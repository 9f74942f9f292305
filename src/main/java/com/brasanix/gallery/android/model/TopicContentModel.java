/*
 * Serializable bean pairing a type number with its content string infor; nothing here checks which
 * type values are valid.
 */
package com.brasanix.gallery.android.model;

/**
 * 内容片段（文字或图片）
 */
public class TopicContentModel extends BaseModel {

    private static final long serialVersionUID = 4590918294016240934L;

    /**
     * 类型，0为文字
     */
    private int type;

    /**
     * 内容
     */
    private String infor;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInfor() {
        return infor;
    }

    public void setInfor(String infor) {
        this.infor = infor;
    }
}
