/*
 * Wraps the gallery server calls for an Android client. Most public methods fetch a JSON string
 * through GalleryRestfulApiRequester (or HeartBeatRestfulApiRequester for the heartbeat) and hand
 * it to a parsing helper. When the parse returns null, the method builds an error result from the
 * code that BaseJsonHelper.formJsonRS extracts from the same string. List methods then return an
 * empty list or a one-element list whose only content is that code, and paged lists flag hasNext
 * on their first element. Action methods return a String error code, which is null when the call
 * succeeded or when no code was found. getBoardList and getBoardListWithImgUrl write the board
 * list JSON to SharedPreferencesDB, and initCategoryData reads it back, so initCategoryData
 * returns null until a non-empty board list has been stored.
 */
package com.brasanix.gallery.android.service.impl;

import android.app.Activity;
import android.content.Context;

import com.brasanix.gallery.android.api.GalleryRestfulApiRequester;
import com.brasanix.gallery.android.api.HeartBeatRestfulApiRequester;
import com.brasanix.gallery.android.constant.MCGalleryConstant;
import com.brasanix.gallery.android.db.SharedPreferencesDB;
import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.model.CommentModel;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.model.HeartMsgModel;
import com.brasanix.gallery.android.model.ImageInfoModel;
import com.brasanix.gallery.android.model.ImageUploadInfoModel;
import com.brasanix.gallery.android.model.PostsNoticeModel;
import com.brasanix.gallery.android.model.ReplyModel;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.gallery.android.service.impl.helper.GalleryServiceImplHelper;
import com.brasanix.gallery.android.service.impl.helper.HeartMsgServiceImplHelper;
import com.brasanix.gallery.android.util.ImageUtil;
import com.brasanix.gallery.android.util.MCLogUtil;
import com.brasanix.gallery.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryServiceImpl implements GalleryService, MCGalleryConstant {

    /**
     * Log tag, used only by initCategoryData and getUserPostsNoticeList.
     */
    private final String TAG = "GalleryServiceImpl";

    /**
     * Passed to every requester call; addToSysGallery also casts it to Activity, so that method
     * needs an Activity here.
     */
    private Context context;

    /**
     * Holds the cached board list JSON shared between the two board fetchers and initCategoryData.
     */
    private SharedPreferencesDB sharedPreferencesDB;

    public GalleryServiceImpl(Context context) {
        this.context = context;
        sharedPreferencesDB = SharedPreferencesDB.getInstance(this.context);
    }

    @Override
    public List<GalleryModel> getGalleryContentList(int boardId, int page, int type, int pageSize) {
        // A null parse means the helper could not read the response. The fallback builds an empty
        // list and adds one error-carrying model only when formJsonRS yields a non-empty code, so
        // callers must check the first element's error code before treating it as data.
        String jsonStr = GalleryRestfulApiRequester.getGalleryContentList(context, boardId, page,
                type, pageSize);
        List<GalleryModel> galleryModels = GalleryServiceImplHelper.parseGalleryContent(jsonStr);
        if (galleryModels == null) {
            galleryModels = new ArrayList<GalleryModel>();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(errorCode)) {
                GalleryModel galleryModel = new GalleryModel();
                galleryModel.setErrorCode(errorCode);
                galleryModels.add(galleryModel);
            }
        } else {
            // The total count is read from the first element only, and hasNext is set only there.
            // The rule treats page * pageSize items as delivered so far: with pageSize 20, page 2
            // and totalNum 45, 45 > 40 sets hasNext, while totalNum 40 leaves it at the model's
            // default.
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
    public List<GalleryModel> getGalleryListAll(int page, int type, int pageSize) {
        // Same flow as getGalleryContentList but across all boards, with the same error fallback
        // and first-element hasNext rule.
        String jsonStr = GalleryRestfulApiRequester.getGalleryListAll(context, page, type, pageSize);
        List<GalleryModel> galleryModels = GalleryServiceImplHelper.parseGalleryContentListAll(jsonStr);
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
    public ImageInfoModel getSingleImageInfo(int boardId, int topicId) {
        // Unlike the list methods, this never returns null: a failed parse yields a blank
        // ImageInfoModel, which carries an error code only when one was extracted, so an empty
        // model with no code is possible.
        String jsonStr = GalleryRestfulApiRequester.getSingleImageInfo(context, boardId, topicId);
        ImageInfoModel imageInfoModel = GalleryServiceImplHelper.parseImageInfo(jsonStr);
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
    public ArrayList<CategoryModel> getBoardList() {
        // A non-empty parsed list also stores the raw JSON, so initCategoryData can rebuild the
        // list later without a network call.
        String jsonStr = GalleryRestfulApiRequester.getBoardList(context);
        ArrayList<CategoryModel> categoryModels = GalleryServiceImplHelper.parseBoardList(jsonStr);
        if (categoryModels == null) {
            categoryModels = new ArrayList<CategoryModel>();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(errorCode)) {
                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setErrorCode(errorCode);
                categoryModels.add(categoryModel);
            }
        } else {
            // A parsed but empty list is not cached, which keeps any previously stored board list
            // in place.
            if(categoryModels.size()>0)
                sharedPreferencesDB.setBoardListJsonStr(jsonStr);
        }

        return categoryModels;
    }

    @Override
    public ArrayList<CategoryModel> getBoardListWithImgUrl() {
        // Same as getBoardList except for the request. It writes through the same cache setter, so
        // whichever of the two last returns boards decides what initCategoryData reads.
        String jsonStr = GalleryRestfulApiRequester.getBoardListWithImgUrl(context);
        ArrayList<CategoryModel> categoryModels = GalleryServiceImplHelper.parseBoardList(jsonStr);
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

    @Override
    public String uploadImgInfo(int boardId, ImageUploadInfoModel addModel) {
        // The image details are serialized first and sent with the title as a separate argument;
        // the server reply is judged only by parseSuccessModel.
        String uploadJsonStr = GalleryServiceImplHelper.createUploadInfoJson(addModel);
        String jsonStr = GalleryRestfulApiRequester.uploadImgInfo(context, boardId,
                addModel.getTitle(), uploadJsonStr);
        boolean isUploadSucc = GalleryServiceImplHelper.parseSuccessModel(jsonStr);

        // Stays null both on success and on a failure whose reply holds no error code, so a null
        // result does not prove the upload worked.
        String errorCode = null;
        if (!isUploadSucc) {
            String error = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(error)) {
                errorCode = error;
            }
        }
        return errorCode;
    }

    @Override
    public ImageUploadInfoModel uploadImg(String uploadFile) {
        // Unlike the list methods this can return null: when parsing fails and formJsonRS gives no
        // code, no model is created.
        String jsonStr = GalleryRestfulApiRequester.uploadImg(context, uploadFile);
        ImageUploadInfoModel imageUploadInfoModel = GalleryServiceImplHelper
                .parseImageUploadInfoModel(jsonStr);
        if (imageUploadInfoModel == null) {
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(errorCode)) {
                imageUploadInfoModel = new ImageUploadInfoModel();
                imageUploadInfoModel.setErrorCode(errorCode);
            }
        }

        return imageUploadInfoModel;
    }

    @Override
    public List<CommentModel> getComments(long boardId, long topicId, int page) {
        // Comments get no hasNext calculation; a failed parse gives an empty list or a single
        // model holding only the error code.
        String jsonStr = GalleryRestfulApiRequester.getPosts(context, boardId, topicId, page);
        List<CommentModel> commentList = GalleryServiceImplHelper.getPosts(jsonStr);
        if (commentList == null) {
            commentList = new ArrayList<CommentModel>();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(errorCode)) {
                CommentModel postsModel = new CommentModel();
                postsModel.setErrorCode(errorCode);
                commentList.add(postsModel);
            }
        }

        return commentList;
    }

    @Override
    public List<ReplyModel> getPostsByDesc(long boardId, long topicId, int page, int pageSize) {
        // Replies use the same first-element hasNext rule as the gallery lists: with pageSize 10,
        // page 3 and totalNum 31, hasNext is set because 31 > 30.
        String jsonStr = GalleryRestfulApiRequester
                .getPostsByDesc(context, boardId, topicId, page, pageSize);
        List<ReplyModel> replyList = GalleryServiceImplHelper.parsePostsByDesc(jsonStr);
        if (replyList == null) {
            replyList = new ArrayList<ReplyModel>();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(errorCode)) {
                ReplyModel replyModel = new ReplyModel();
                replyModel.setErrorCode(errorCode);
                replyList.add(replyModel);
            }
        } else {
            if (replyList.size() > 0) {
                int totalNum = replyList.get(0).getTotalNum();
                if (totalNum > pageSize * page) {
                    replyList.get(0).setHasNext(true);
                }
            }
        }
        return replyList;
    }

    @Override
    public String replyTopic(long boardId, long topicId, String rContent, String rTitle, long toReplyId,
            boolean isQuote) {
        // No success parse here: the code extracted by formJsonRS is returned as is, so the caller
        // decides success from that string alone.
        String jsonStr = GalleryRestfulApiRequester.replyTopic(context, boardId, topicId, rContent, rTitle, toReplyId,
                isQuote);
        return BaseJsonHelper.formJsonRS(jsonStr);
    }

    @Override
    public String createPublishTopicJson(String content, String splitChar,String tagImg) {
        // Delegates to the helper without a network call or any error handling.
        return GalleryServiceImplHelper.createPublishTopicJson(content, splitChar,tagImg);
    }

    @Override
    public boolean addToSysGallery(String fileAbsolutePath, String fileName) {
        // The context is cast to Activity, so calling this on a service built with a non-Activity
        // context throws ClassCastException.
        return ImageUtil.addToSysGallery((Activity) context, fileAbsolutePath, fileName);
    }

    @Override
    public ArrayList<GalleryModel> getUserImageList(int page, int pageSize) {
        // The user's own images, with the same null fallback and first-element hasNext rule as the
        // board content lists.
        String jsonStr = GalleryRestfulApiRequester.getUserImageList(context, page, pageSize);
        ArrayList<GalleryModel> galleryModels = GalleryServiceImplHelper.parseUserImageList(jsonStr);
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
    public ArrayList<GalleryModel> getUserFavorsList(int page, int pageSize) {
        // The user's favorites, handled exactly like getUserImageList apart from the request and
        // parser.
        String jsonStr = GalleryRestfulApiRequester.getUserFavorsList(context, page, pageSize);
        ArrayList<GalleryModel> galleryModels = GalleryServiceImplHelper.parseUserFavorsList(jsonStr);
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
    public ArrayList<GalleryModel> getUserTopicList(int page, int pageSize) {
        // The user's topics, with the same fallback and paging rule as the two methods above.
        String jsonStr = GalleryRestfulApiRequester.getUserTopicList(context, page, pageSize);
        ArrayList<GalleryModel> galleryModels = GalleryServiceImplHelper.parseUserTopicList(jsonStr);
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
    public ArrayList<CategoryModel> initCategoryData() {
        // Reads back the board JSON cached by the board fetchers and parses it again, returning
        // null when the stored string is empty. The raw JSON is logged at error level.
        String jsonStr = sharedPreferencesDB.getBoardListJsonStr();
        MCLogUtil.e(TAG,jsonStr);
        if(!jsonStr.equals(""))
            return GalleryServiceImplHelper.parseBoardList(jsonStr);
        else
            return null;
    }

    @Override
    public String addDownloadNum(int boardId, int topicId) {
        // Download counter update. As with uploadImgInfo, a null result means success or a failure
        // with no extractable code.
        String jsonStr = GalleryRestfulApiRequester.addDownloadNum(context, boardId, topicId);
        boolean addDownloadNumSucc = GalleryServiceImplHelper.parseSuccessModel(jsonStr);
        String errorCode = null;
        if (!addDownloadNumSucc) {
            String error = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(error)) {
                errorCode = error;
            }
        }
        return errorCode;
    }

    @Override
    public String addShareNum(int boardId, int topicId) {
        // Same contract as addDownloadNum, applied to the share counter.
        String jsonStr = GalleryRestfulApiRequester.addShareNum(context, boardId, topicId);
        boolean addShareNumSucc = GalleryServiceImplHelper.parseSuccessModel(jsonStr);
        String errorCode = null;
        if (!addShareNumSucc) {
            String error = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(error)) {
                errorCode = error;
            }
        }

        return errorCode;
    }
    
    @Override
    public List<HeartMsgModel> getHeartBeatListByNet() {
        // Uses the heartbeat requester and its own parser. There is no paging, so only the null
        // fallback applies.
        String jsonStr = HeartBeatRestfulApiRequester.getHeartBeat(context);
        List<HeartMsgModel> heartBeatList = HeartMsgServiceImplHelper.parseHeartMsgJson(jsonStr);
        if (heartBeatList==null) {
            heartBeatList = new ArrayList<HeartMsgModel>();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(errorCode)) {
                HeartMsgModel heartMsgModel = new HeartMsgModel();
                heartMsgModel.setErrorCode(errorCode);
                heartBeatList.add(heartMsgModel);
            }
        }
        return heartBeatList;
    }

    @Override
    public ArrayList<PostsNoticeModel> getUserPostsNoticeList(int page, int pageSize) {
        // The raw reply is logged before parsing. This method does not compute hasNext for
        // notices.
        String jsonStr = GalleryRestfulApiRequester.getUserPostsNoticeList(context, page, pageSize);
        MCLogUtil.i(TAG,"getPostsNoticeList-->"+jsonStr);
        ArrayList<PostsNoticeModel> postsNoticeModels = GalleryServiceImplHelper.parsePostNoticeList(jsonStr);
        if (postsNoticeModels==null) {
            postsNoticeModels = new ArrayList<PostsNoticeModel>();
            String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(errorCode)) {
                PostsNoticeModel postsNoticeModel = new PostsNoticeModel();
                postsNoticeModel.setErrorCode(errorCode);
                postsNoticeModels.add(postsNoticeModel);
            }
            
        } 
        return postsNoticeModels;
    }

    @Override
    public String updatePostNoticeRead(String remindIds) {
        // remindIds is passed through unchanged; the result follows the same null-or-error-code
        // contract as the other action methods.
        String jsonStr = GalleryRestfulApiRequester.updatePostNoticeRead(context, remindIds);
        boolean updateRead = GalleryServiceImplHelper.parseSuccessModel(jsonStr);
        String errorCode = null;
        if (!updateRead) {
            String error = BaseJsonHelper.formJsonRS(jsonStr);
            if (!StringUtil.isEmpty(error)) {
                errorCode = error;
            }
        }

        return errorCode;
    }
}
