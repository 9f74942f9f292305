/*
 * Serves info content through InfoRestfulApiRequester and InfoServiceImplHelper. Each remote call
 * fetches a JSON string, parses it, and on a null parse falls back to the error code that
 * BaseJsonHelper.formJsonRS extracts. Every info list method parses with parseInfoList and
 * finishes through dealGalleryModels, so they all share one error and paging rule. getBoardList
 * stores the raw board JSON in SharedPreferencesDB, and initCategoryData reads it back later but
 * parses it with GalleryServiceImplHelper instead of the info helper.
 */
package com.brasanix.gallery.android.service.impl;

import android.content.Context;

import com.brasanix.gallery.android.api.InfoRestfulApiRequester;
import com.brasanix.gallery.android.db.SharedPreferencesDB;
import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.model.ImageInfoModel;
import com.brasanix.gallery.android.model.ImageUploadInfoModel;
import com.brasanix.gallery.android.service.InfoService;
import com.brasanix.gallery.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.gallery.android.service.impl.helper.GalleryServiceImplHelper;
import com.brasanix.gallery.android.service.impl.helper.InfoServiceImplHelper;
import com.brasanix.gallery.android.util.MCLogUtil;
import com.brasanix.gallery.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoServiceImpl implements InfoService {

    /**
     * Passed to every InfoRestfulApiRequester call.
     */
    private Context context;
    
    /**
     * Board list cache, written by getBoardList and read by initCategoryData.
     */
    private SharedPreferencesDB sharedPreferencesDB;
    
    public InfoServiceImpl(Context context) {
        this.context = context;
        sharedPreferencesDB = SharedPreferencesDB.getInstance(this.context);
    }

    @Override
    public ArrayList<CategoryModel> getBoardList() {
        // A non-empty parsed list also caches the raw JSON and an empty one leaves the cache
        // untouched; a failed parse returns an empty list or one error-only model.
        String jsonStr = InfoRestfulApiRequester.getBoardList(context);
        ArrayList<CategoryModel> categoryModels = InfoServiceImplHelper.parseBoardList(jsonStr);
        if (categoryModels == null) {
            categoryModels = new ArrayList<CategoryModel>();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(errorCode)) {
                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setErrorCode(errorCode);
                categoryModels.add(categoryModel);
            }
        } else {
            if (categoryModels.size() > 0)
                sharedPreferencesDB.setBoardListJsonStr(jsonStr);
        }

        return categoryModels;
    }
    
    /**
     * dealGalleryModels changes the parsed list in place by setting hasNext on its first element,
     * or replaces a null list. It must run before the list is returned.
     */
    @Override
    public List<GalleryModel> getInfoList(int boardId,int page, int type, int pageSize) {
        // This is the only list that takes a boardId; the other list methods differ only in the
        // request they make.
        String jsonStr = InfoRestfulApiRequester.getInfoList(context, boardId,page, type,pageSize);
        List<GalleryModel> galleryModels = InfoServiceImplHelper.parseInfoList(jsonStr);
        galleryModels = dealGalleryModels(galleryModels,jsonStr,page,pageSize);
        return galleryModels;
    }
    
    @Override
    public List<GalleryModel> getNewInfoMicroBlogList(int page, int pageSize) {
        // This and the following list methods all feed their replies to parseInfoList and
        // dealGalleryModels, so a change to either affects every one of them.
        String jsonStr = InfoRestfulApiRequester.getNewInfoMicroBlogList(context, page, pageSize);
        List<GalleryModel> galleryModels = InfoServiceImplHelper.parseInfoList(jsonStr);
        galleryModels = dealGalleryModels(galleryModels,jsonStr,page,pageSize);
        return galleryModels;
    }
    
    @Override
    public List<GalleryModel> getHotInfoList(int page, int pageSize) {
        String jsonStr = InfoRestfulApiRequester.getHotInfoList(context, page, pageSize);
        List<GalleryModel> galleryModels = InfoServiceImplHelper.parseInfoList(jsonStr);
        galleryModels = dealGalleryModels(galleryModels,jsonStr,page,pageSize);
        return galleryModels;
    }
    
    @Override
    public List<GalleryModel> getFavorsMicroBlogging(int page, int pageSize) {
        String jsonStr = InfoRestfulApiRequester.getFavorsMicroBlogging(context, page, pageSize);
        List<GalleryModel> galleryModels = InfoServiceImplHelper.parseInfoList(jsonStr);
        galleryModels = dealGalleryModels(galleryModels,jsonStr,page,pageSize);
        return  galleryModels;
    }
    
    @Override
    public List<GalleryModel> getReplayMicroBolgging(int page, int pageSize) {
        String jsonStr = InfoRestfulApiRequester.getReplayMicroBolgging(context, page, pageSize);
        List<GalleryModel> galleryModels = InfoServiceImplHelper.parseInfoList(jsonStr);
        galleryModels = dealGalleryModels(galleryModels,jsonStr,page,pageSize);
        return  galleryModels;
    }
    
    @Override
    public List<GalleryModel> getUserInfoListBean(int page, int pageSize) {
        String jsonStr = InfoRestfulApiRequester.getUserInfoListBean(context, page, pageSize);
        List<GalleryModel> galleryModels = InfoServiceImplHelper.parseInfoList(jsonStr);
        galleryModels = dealGalleryModels(galleryModels,jsonStr,page,pageSize);
        return galleryModels;
    }
    
    @Override
    public ImageInfoModel getInfo(int boardId, int topicId) {
        // Never returns null: a failed parse returns a blank model, which carries an error code
        // only when one was extracted.
        String jsonStr = InfoRestfulApiRequester.getInfo(context, boardId, topicId);
        ImageInfoModel imageInfoModel = InfoServiceImplHelper.parseInfo(jsonStr);
        if (imageInfoModel == null) {
            imageInfoModel = new ImageInfoModel();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(errorCode)) {
                imageInfoModel = new ImageInfoModel();
                imageInfoModel.setErrorCode(errorCode);
            }
        }
        return imageInfoModel;
    }

    @Override
    public ArrayList<CategoryModel> initCategoryData() {
        // Returns null when the cached string is empty. Otherwise it parses with
        // GalleryServiceImplHelper.parseBoardList, although getBoardList here cached JSON that
        // InfoServiceImplHelper had parsed, so the cached JSON has to suit the gallery parser for
        // the list to be rebuilt.
        String jsonStr = sharedPreferencesDB.getBoardListJsonStr();
        if(!jsonStr.equals(""))
            return GalleryServiceImplHelper.parseBoardList(jsonStr);
        else
            return null;
    }

    /**
     * Applies the paging rule to the caller's list in place and returns it. For a null list it
     * returns a new one, empty or holding one element with only the error code.
     */
    private List<GalleryModel> dealGalleryModels(List<GalleryModel> galleryModels,String jsonStr,int page, int pageSize){
        // Worked example: with pageSize 15 and page 2, a first-element totalNum of 31 gives 31 >
        // 30, so hasNext is set, while a totalNum of 30 leaves it unset.
        if (galleryModels == null) {
            galleryModels = new ArrayList<GalleryModel>();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(errorCode)) {
                GalleryModel galleryModel = new GalleryModel();
                galleryModel.setErrorCode(errorCode);
                galleryModels.add(galleryModel);
            }
        } else {
            if (galleryModels.size() > 0) {
                int totalNum = galleryModels.get(0).getTotalNum();
                if (totalNum > pageSize * page) {
                    galleryModels.get(0).setHasNext(true);
                }
            }
        }
        return galleryModels;
    }

    @Override
    public ImageUploadInfoModel uploadImg(String uploadFile) {
        // Can return null when parsing fails and no error code is found; the result is logged
        // either way.
        String jsonStr = InfoRestfulApiRequester.uploadImg(context, uploadFile);
        ImageUploadInfoModel imageUploadInfoModel = InfoServiceImplHelper.parseImageUploadInfoModel(jsonStr);
        if (imageUploadInfoModel == null) {
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(errorCode)) {
                imageUploadInfoModel = new ImageUploadInfoModel();
                imageUploadInfoModel.setErrorCode(errorCode);
            }
        }
        MCLogUtil.e("uploadImg",""+imageUploadInfoModel);
        return imageUploadInfoModel;
    }

    @Override
    public String uploadImgInfo(int boardId, ImageUploadInfoModel addModel) {
        
        // Unlike the gallery upload, this sends ratio and upload path as separate request
        // arguments beside the serialized content, and sends no title.
        String content = InfoServiceImplHelper.createUploadInfoJson(addModel);

        String jsonStr = InfoRestfulApiRequester.uploadImgInfo(context, boardId, 
                addModel.getRatio(),addModel.getUploadPath(),content);
        boolean isUploadSucc = InfoServiceImplHelper.parseSuccessModel(jsonStr);

        // Stays null on success and on a failure without an extractable code; only a non-empty
        // code is returned.
        String errorCode = null;
        if (!isUploadSucc) {
            String error = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(error)) {
                errorCode = error;
            }
        }
        return errorCode;
    }

}
