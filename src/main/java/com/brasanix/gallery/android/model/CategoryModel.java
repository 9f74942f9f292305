/*
 * Serializable bean for one board in the category list, adding id, name, permission, picture
 * address and a selection flag to BaseModel's paging fields.
 */
package com.brasanix.gallery.android.model;

/**
 * 版块（分类）
 */
public class CategoryModel extends BaseModel {

    private static final long serialVersionUID = -8907186339906318643L;

    /**
     * 版块id
     */
    private int boardId;

    /**
     * 版块名称
     */
    private String boardName;

    /**
     * 版块权限，1为可上传
     */
    private int boardPermission;

    /**
     * 版块图片地址
     */
    private String url;

    /**
     * 是否被选中
     */
    private boolean selected;

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    /**
     * Stored as given; nothing here limits it to any set of values.
     */
    public int getBoardPermission() {
        return boardPermission;
    }

    public void setBoardPermission(int boardPermission) {
        this.boardPermission = boardPermission;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selection state lives on the model itself, so the same instance shown in two places shares
     * it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
