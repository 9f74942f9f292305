/*
 * Serializable bean gathering what goes with a picture upload: title, description, saved path,
 * size, ratio and an ExifModel, all through plain accessors.
 */
package com.brasanix.gallery.android.model;

/**
 * 上传图片信息
 */
public class ImageUploadInfoModel extends BaseModel {

    private static final long serialVersionUID = 1739443552384596695L;

    /**
     * 标题
     */
    private String title;

    /**
     * 描述
     */
    private String description;

    /**
     * 上传后的保存地址
     */
    private String uploadPath;

    /**
     * 文件大小
     */
    private int size;

    /**
     * 高宽比
     */
    private float ratio;

    /**
     * exif信息
     */
    private ExifModel exifModel;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public int getSize() {
        return size;
    }

    /**
     * size is an int, so a value above Integer.MAX_VALUE cannot be held; no unit is fixed here.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public ExifModel getExifModel() {
        return exifModel;
    }

    /**
     * The setter keeps the reference it is given, so this model and the caller share the same
     * ExifModel object rather than a copy.
     */
    public void setExifModel(ExifModel exifModel) {
        this.exifModel = exifModel;
    }
}
