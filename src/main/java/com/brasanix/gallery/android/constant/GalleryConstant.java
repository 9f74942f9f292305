/*
 * Request parameter names (REQ_ prefix) and response field names (RES_ prefix) for gallery, photo,
 * reply, EXIF and detail data, plus two content type codes. Several constants here share one
 * string value, so different names can refer to the same JSON key.
 */
package com.brasanix.gallery.android.constant;

public interface GalleryConstant {
	// imageview
	int CONTENT_TEXT = 0;
	/**
	 * CONTENT_TEXT is 0 and CONTENT_IMG is 1. TYPE, PAGE_TYPE, REQ_TYPE and RES_TYPE all hold the
	 * same key "type".
	 */
	int CONTENT_IMG = 1;
	String TYPE = "type";

	// weibo model
	String PAGE_TYPE = "type";
	String CREATE_TIME = "create_time";
	String WEIBO_TEXT = "text";
	String MAX_PIC_PATH = "max_pic_path";
	String WEIBO_ORIGINALPIC = "original_pic";
	String SOURCE_NAME = "source_name";
	String INFOR = "infor";

	// urls
	String REQ_ACCESSSECRET = "accessSecret";
	String REQ_ACCESSTOKEN = "accessToken";

	// photo
	String REQ_TITLE = "title";
	String REQ_INFOR = "infor";
	String REQ_TYPE = "type";
	String REQ_PIC_PATH = "picPath";
	String REQ_REPLY_REMIND_IDS = "relpyRemindIds";

	// reply
	String REQ_IMAGE_INFO_ID = "imageInfoId";
	String REQ_IS_QUOTE = "isQuote";
	String REQ_RTITLE = "rTitle";
	String REQ_RCONTENT = "rContent";
	String REQ_TO_REPLYID = "toReplyId";

	// weibo
	String REQ_CONTENT = "content";
	String REQ_IS_MICROBLOG = "isMicroBlog";
	String REQ_TOPIC_ID = "topicId";
	String REQ_BOARD_ID = "boardId";

	/* exif info */
	String REQ_EXIF = "exif";
	/**
	 * Apart from REQ_LOCATION, each EXIF request key has the same string as its RES_ counterpart
	 * in the image model group; for example, REQ_APERTURE and RES_APERTURE are both "aperture".
	 */
	String REQ_APERTURE = "aperture";
	String REQ_COMPANY_NAME = "company_name";
	String REQ_DESCRIPTION = "description";
	String REQ_EXPOSURE_TIME = "exposure_time";
	String REQ_FOCAL_LENGTH = "focal_length";
	String REQ_IMAGE_EXIF_ID = "image_exif_id";
	String REQ_IS_FLASH = "is_flash";
	String REQ_METERING_MODE = "metering_mode";
	String REQ_RATIO = "ratio";
	String REQ_SENSITIVITY = "sensitivity";
	String REQ_SHOOTING_DATE = "shooting_date";
	String REQ_SIZE = "size";
	String REQ_LOCATION = "location";

	// weibo
	String RES_TOTAL_NUM = "total_num";
	/**
	 * This key is has_next_page, while BaseRestfulApiConstant.HAS_NEXT_PAGE is has_next, so the
	 * two are different strings.
	 */
	String RES_HAS_NEXT_PAGE = "has_next_page";
	String RES_PAGE = "page";
	
	String RES_USER_ID = "user_id";
	String RES_POSTS_DATE = "posts_date";
	String RES_FAVORS_NUM = "favors_num";
	String RES_IS_FAVORS = "is_favors";
	String RES_FORUM_ID = "forum_id";
	// pic detail 
	String RES_IMAGE_INFO_ID ="image_info_id";
	String RES_FILE_SIZE="file_size";
	String RES_TITLE="title";
	String RES_IMAGE_URL="image_url";
	String RES_LIST ="list";
	/**
	 * favor_num is also the value of UserConstant.USER_FAVOR_NUM.
	 */
	String RES_FAVOR_NUM = "favor_num";
	String RES_REPLY_NOTICE_NUM = "reply_notice_num";
	String RES_TOPIC_SUBJECT = "topic_subject";
	String RES_USER_NICK_NAME ="user_nick_name";
	// pic list 
	String RES_BOARD_NAME="board_name";
	String RES_DOWNLOAD_NUM="download_num";
	String RES_POLL="poll";
	String RES_ESSENCE="essence";
	String RES_HOT="hot";
	String RES_TOP="top";
	String RES_STATUS="status";
	/**
	 * img_url is also the value of BaseRestfulApiConstant.BASE_URL.
	 */
	String RES_IMG_URL = "img_url";
	String RES_TYPE = "type";
	
	// reply 
	String RES_REPLY_POSTS_ID = "reply_posts_id";
	String RES_QUOTE_CONTENT = "quote_content";
	String RES_REPLIED_DATE = "replied_date";
	String RES_QUOTE_USER_NAME = "quote_user_name";
	String RES_REPLY_USER_ID = "reply_id";
	String RES_REPLY_USER_ICON = "icon";
	String RES_REPLY_NICKNAME = "reply_name";
	String RES_REPLY_CONTENT = "reply_content";
	String RES_REPLY_NICK_NAME = "reply_nick_name";
	/**
	 * Has the same total_num value as RES_TOTAL_NUM.
	 */
	String RES_REPLY_TOTAL_NUM = "total_num";
	String RES_REPLY_REMIND_ID = "reply_remind_id";
	
	// image model
    String RES_SAVE_URL="save_url";
    /**
     * INFOR, REQ_INFOR and RES_INFOR all hold infor.
     */
    String RES_INFOR="infor";
    String RES_URL="url";
    String RES_SIZE="size";
    String RES_RATIO="ratio";
    String RES_APERTURE="aperture";
    String RES_EXPOSURE_TIME="exposure_time";
    String RES_FOCAL_LENGTH="focal_length";
    String RES_SHOOTING_DATE="shooting_date";
    String RES_DESCRIPTION="description";
    String RES_IS_FLASH="is_flash";
    String RES_METERING_MODE="metering_mode";
    String RES_COMPANY_NAME="company_name";
    String RES_SENSITIVITY="sensitivity";
    String RES_EXIF="exif";
    String RES_IMAGE_EXIF_ID="image_exif_id";
    
    
    
    // detail model
    String RES_HB_TIME="hb_time";
    String RES_REPLIES="replies";
    String RES_LAST_REPLY_DATE="last_reply_date";
    String RES_IS_REPLY = "is_reply";
    String RES_IS_READ = "is_read";
    String RES_IS_FAVORITES = "is_favorites";
    String RES_SHARE_NUM = "share_num";
    String RES_IS_QUOTE="is_quote";
    String RES_TOPIC_ID = "topic_id";
    
    String RES_BOARD_ID = "board_id";
    String RES_BOARD_LIST = "board_list";
    /**
     * pic_path is also the value of UserConstant.USER_ICON_PATH.
     */
    String RES_PIC_PATH = "pic_path";
    String RES_BOARD_PERMISSION = "board_permission";
    String RES_HITS = "hits";
    /**
     * This key is baseurl in lower case, which differs from UserConstant.BASE_URL (baseUrl) and
     * BaseRestfulApiConstant.BASE_URL (img_url).
     */
    String RES_BASE_URL = "baseurl";

}
