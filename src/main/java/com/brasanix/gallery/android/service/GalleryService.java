/*
 * Declares the gallery operations the app uses: paged listings of galleries, the user's favorites,
 * images, topics and post notices, board categories, single image info, image upload, comments and
 * replies, share and download counters, and the heartbeat poll. Paged calls take currentPage and
 * pageSize, and several write operations return a String rather than a parsed result.
 */
package com.brasanix.gallery.android.service;

import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.model.CommentModel;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.model.HeartMsgModel;
import com.brasanix.gallery.android.model.ImageInfoModel;
import com.brasanix.gallery.android.model.ImageUploadInfoModel;
import com.brasanix.gallery.android.model.PostsNoticeModel;
import com.brasanix.gallery.android.model.ReplyModel;

import java.util.ArrayList;
import java.util.List;

public interface GalleryService {

    public List<GalleryModel> getGalleryListAll(int currentPage, int type, int pageSize);

    public List<GalleryModel> getGalleryContentList(int boardId, int currentPage, int type,
            int pageSize);

    public ArrayList<CategoryModel> getBoardList();

    public ArrayList<CategoryModel> initCategoryData();

    public ArrayList<CategoryModel> getBoardListWithImgUrl();

    public ImageInfoModel getSingleImageInfo(int boardId, int topicId);

    public ImageUploadInfoModel uploadImg(String imgPath);

    public String uploadImgInfo(int boardId, ImageUploadInfoModel addModel);

    public ArrayList<GalleryModel> getUserFavorsList(int currentPage, int pageSize);

    public ArrayList<GalleryModel> getUserImageList(int currentPage, int pageSize);

    public ArrayList<GalleryModel> getUserTopicList(int currentPage, int pageSize);

    /**
     * Unlike getPostsByDesc, takes no pageSize, so page size is left to the implementation.
     */
    public List<CommentModel> getComments(long boardId, long topicId, int currentPage);

    public List<ReplyModel> getPostsByDesc(long boardId, long topicId, int currentPage,
            int pageSize);

    public boolean addToSysGallery(String fileAbsolutePath, String fileName);

    public String addShareNum(int boardId, int topicId);

    public String addDownloadNum(int boardId, int topicId);

    public String replyTopic(long boardId, long topicId, String rContent, String rTitle,
            long toReplyId, boolean isQuote);

    public String createPublishTopicJson(String content, String splitChar, String tagImg);

    public ArrayList<PostsNoticeModel> getUserPostsNoticeList(int currentPage, int pageSize);

    /**
     * HeartMsgOSService calls this on each poll and reads only the first element's hbTime and
     * three notice counts; null or an empty list skips that round.
     */
    public List<HeartMsgModel> getHeartBeatListByNet();

    public String updatePostNoticeRead(String remindIds);
}
