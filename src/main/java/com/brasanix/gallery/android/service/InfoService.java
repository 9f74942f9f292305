package com.brasanix.gallery.android.service;

import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.model.ImageInfoModel;
import com.brasanix.gallery.android.model.ImageUploadInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Info and microblog listing. Paging uses currentPage with pageSize, and refreshType is passed
 * only to getInfoList.
 */
public interface InfoService {

    public List<GalleryModel> getInfoList(int catId, int currentPage, int pageSize,
            int refreshType);

    public ArrayList<CategoryModel> getBoardList();

    public ArrayList<CategoryModel> initCategoryData();

    public ImageInfoModel getInfo(int infoId, int boardId);

    public ImageUploadInfoModel uploadImg(String imgPath);

    public String uploadImgInfo(int topicId, ImageUploadInfoModel uInfo);

    public List<GalleryModel> getUserInfoListBean(int currentPage, int pageSize);

    public List<GalleryModel> getFavorsMicroBlogging(int currentPage, int pageSize);

    public List<GalleryModel> getNewInfoMicroBlogList(int currentPage, int pageSize);

    public List<GalleryModel> getReplayMicroBolgging(int currentPage, int pageSize);

    public List<GalleryModel> getHotInfoList(int currentPage, int pageSize);
}
