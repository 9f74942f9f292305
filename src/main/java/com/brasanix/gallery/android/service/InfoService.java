/*
 * Declares listing, fetching and uploading of info posts, parallel in shape to GalleryService:
 * board categories, single items by board and topic id, image upload, and several paged microblog
 * lists.
 */
package com.brasanix.gallery.android.service;

import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.model.ImageInfoModel;
import com.brasanix.gallery.android.model.ImageUploadInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Info and microblog listing. Paging uses currentPage with pageSize, and type is passed
 * only to getInfoList.
 */
public interface InfoService {

    /**
     * boardId selects the board to list; the other listing methods take no board.
     */
    public List<GalleryModel> getInfoList(int boardId, int currentPage, int type,
            int pageSize);

    public ArrayList<CategoryModel> getBoardList();

    public ArrayList<CategoryModel> initCategoryData();

    public ImageInfoModel getInfo(int boardId, int topicId);

    public ImageUploadInfoModel uploadImg(String imgPath);

    public String uploadImgInfo(int boardId, ImageUploadInfoModel addModel);

    /**
     * Takes no user id, unlike the listing calls that name a board.
     */
    public List<GalleryModel> getUserInfoListBean(int currentPage, int pageSize);

    public List<GalleryModel> getFavorsMicroBlogging(int currentPage, int pageSize);

    public List<GalleryModel> getNewInfoMicroBlogList(int currentPage, int pageSize);

    public List<GalleryModel> getReplayMicroBolgging(int currentPage, int pageSize);

    public List<GalleryModel> getHotInfoList(int currentPage, int pageSize);
}
