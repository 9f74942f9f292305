package com.brasanix.gallery.android.service;

import com.brasanix.gallery.android.model.MultiGalleryModel;
import com.brasanix.gallery.android.model.MultiPicModel;

import java.util.List;

/**
 * Multi-image gallery operations. Unlike GalleryService, board, topic and image ids are long here,
 * and the update calls return the raw server string.
 */
public interface MultiGalleryService {

    /**
     * 获取推荐的相册列表
     * 
     * @param currentPage
     * @param pageSize
     * @return
     */
    public List<MultiGalleryModel> getRecommendGalleryList(int currentPage, int pageSize);

    /**
     * 获取最受关注的相册列表
     * 
     * @param currentPage
     * @param pageSize
     * @return
     */
    public List<MultiGalleryModel> getFavorsMultiGalleryList(int currentPage, int pageSize);

    /**
     * 获取最近评论的相册列表
     * 
     * @param currentPage
     * @param pageSize
     * @return
     */
    public List<MultiGalleryModel> getReplyMultiGalleryList(int currentPage, int pageSize);

    /**
     * 获取指定版块相册列表(boardId)
     * 
     * @param boardId
     * @param currentPage
     * @param pageSize
     * @return
     */
    public List<MultiGalleryModel> getMultiGalleryList(long boardId, int currentPage, int pageSize);

    /**
     * 获取指定多图
     * 
     * @param boardId
     * @param topicId
     * @return
     */
    public MultiPicModel getPictureOfMultiGalleryList(long boardId, long topicId);

    /**
     * 增加下载数
     * 
     * @param topicId
     * @param imageId
     * @return
     */
    public String updateImageDownloadNum(long topicId, long imageId);

    /**
     * 增加转发数
     * 
     * @param topicId
     * @param imageId
     * @return
     */
    public String updateImageShareNum(long topicId, long imageId);
}
