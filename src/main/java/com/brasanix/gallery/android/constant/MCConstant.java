package com.brasanix.gallery.android.constant;

/**
 * Intent extra keys, page sizes, list position codes and status codes shared by the gallery
 * screens. Some names repeat another constant's value, so they map to the same key.
 */
public interface MCConstant {
    //sel login activity
    int TAKE_PHOTO = 1;
    /**
     * LOCAL_PHOTO is 2, the same value as GET_PICTURE_BY_GALLERY below, while TAKE_PHOTO is 1 and
     * GET_PICTURE_BY_CAMERA is 3.
     */
    int LOCAL_PHOTO = 2;
    
    // INTENT 
    String INTENT_BASE_MY_ACTIVITY = "isBaseMyActivity";
    String INTENT_POSTS_NOTICE_ACTIVITY = "isPostsNoticeActivity";
    String INTENT_TOPIC_ID = "topicId";
    String INTENT_TO_REPLY_ID = "toReplyId";
    
    // tag
    String TAG = "tag";
    
    String IS_STAR_HEAR_BEAT_SERVICE = "isStartHeartBeatService";
    
    String IS_QUOTE_TOPIC = "isQuoteTopic";
    
 // camera file name
    String MOB_CAMERA_FILE_NAME = "photoapp_gallery_camera_img.jpg";
    String MOB_COMPRESS_FILE_NAME = "photoapp_gallery_compress_img.jpg";
    
    
    int SHARE_CONTENT_LENGTH = 70;
    int AD_NUM = 3;
    
    // list view margin_top 
    String MARGIN_TOP = "margin_top";
    
    // info
    int DEFAULT_PAGE_SIZE = 30;
    int PAGE_SIZE_50 = 50;
    int COMMENTS_PAGE_SIZE = 30;
    long INPUT_SOFT_SHOW_DELAY = 400;
    
    String IMAGE_URL="imageUrl";
    /**
     * IMAGE_POSTION and INTENT_POSITION both hold position, so if both are put into one Intent
     * they share a key.
     */
    String IMAGE_POSTION = "position";
    String INTENT_CATEGORYS = "categorys";
    String INTENT_POSITION="position";
    String RICH_IMAGE_LIST = "richImageList";
    String INTENT_IMAGE_UPLOAD_INFO_MODEL = "ImageUploadInfoModel";
    String INTENT_GALLERY_MODELS = "galleryModels";
    String INTENT_CURRENT_POSITION = "currentPosition";
    String INTENT_PIC_URI = "pic_uri";
    String INTENT_BOARD_ID = "boardId";
    String INTENT_PAGES = "pages";
    String THUMBNAIL_IMAGE_URL="thumbnailImageUrl";
    
    /**
     * BOARD_ID, TOPIC_ID and TO_REPLYID repeat the values of INTENT_BOARD_ID, INTENT_TOPIC_ID and
     * INTENT_TO_REPLY_ID.
     */
    String BOARD_ID="boardId";
    String TOPIC_ID="topicId"; 
    String TO_REPLYID="toReplyId";
    String KEY_WORD="keyword";
    int SEARCH_KEYWORD_MAX_NUM = 10;
    
    // user
    String USER_INFO_MODEL="userInfoModel";
    String USER_ID="userId";
    String USER_NICK_NAME = "nickname";
    String USER_GENDER = "gender";
    String USER_EMAIL = "email";
    String USER_ICON = "icon";
    
    
    // annouce 
    String ANNOUNCE_ID = "announceId";
    
    
    String TOPIC_USER_ID = "topicUserId";
    
    // image box
    String IMAGE_BOX = "image_box";
    
    // search 
    int NEW = 2;
    int HOT = 1;
    
   
    // exhibition
    int GET_PICTURE_BY_GALLERY = 2;
    int GET_PICTURE_BY_CAMERA = 3;
    
    String BASE_URL = "baseUrl";
    String URL = "url";
    String GO_PARAM = "goParam";
    String PLATFORM_ID = "platformId";
    String BOARD_NAME  = "boardName";
    
    
    // exhibition tw
    String EXHIBITION_PUBLISH = "publish";
    String EXHIBITION_LIST = "list";
    String EXHIBITION_DETAIL = "detail";
    String EXHIBITION_DETAIL_TOOL = "detail_tool";
    String EXHIBITION_MY = "my";
    
    /**
     * Each position code is 2001 plus a multiple of ten, from 2001 to 2081, and no two are equal.
     * PIC_DETAIL_GOTO_PAGE is a plain 10 and falls outside that range.
     */
    int PIC_LIST_POSITION = 2001;
    int PIC_DETAIL_POSITION = 2011;
    int PIC_COMMENT_POSITION = 2031;
    int PIC_DETAIL_GOTO_POSITION = 2021;
    int PIC_DETAIL_GOTO_PAGE = 10;
    int MY_COMMENT_POSITION = 2061;
    int MY_LOVE_POSITION = 2051;
    int MY_UPLOAD_POSITION = 2041;
    int MY_POSTS_NOTICE_POSITION = 2071;
    int PUBLISH_POSITION = 2081;
    
    /**
     * Send states are -1 for loading, 0 for success and -2 for failure, so success is the only
     * zero value.
     */
    int  SEND_MESSAGE_LOADING = -1;
    int  SEND_MESSAGE_SUCC = 0;
    int  SEND_MESSAGE_FAIL = -2;
    
    String CHAT_USER_ID="chatUserId";
    String BLACK_USER_STATUS = "blackUserStatus";
    String CHAT_USER_NICKNAME="chatUserNickname";
    
    String MSG_FRAGMENT_ID = "msgFragmentID";
    int MSG_USER_LIST_ID = 0;
    int MSG_CHAT_ROOM_ID = 1;
    
    /**
     * GENDER_FEMALE 0 and GENDER_MALE 1 match UserConstant.USER_FEMALE and USER_MALE, and
     * GENDER_NONE -1 has no counterpart there.
     */
    int GENDER_FEMALE = 0; 
    int GENDER_MALE = 1;
    int GENDER_NONE = -1;
    
    int UN_BLACK_STATE = 0;
    int BLACK_STATE = 1;
}
