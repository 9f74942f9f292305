/*
 * Shared base URLs and request and response key names for the gallery REST API. Classes that
 * implement this interface, such as HeartBeatRestfulApiRequester, use these names without
 * qualification.
 */
package com.brasanix.gallery.android.constant;

public interface BaseRestfulApiConstant {
    /**
     * Every domain URL ends with a slash, so a relative path such as user/heart.do is appended
     * directly.
     */
    String REQUEST_MULTIGALLERY_DOMAIN_URL  = "http://sdk.photoapp.example/gallerysdk/multiGallery/";
	String REQUEST_GALLERY_DOMAIN_URL  = "http://sdk.photoapp.example/gallerysdk/gallery/";
	String REQUEST_INFO_DOMAIN_URL = "http://sdk.photoapp.example/gallerysdk/";
	/**
	 * Has the same value as REQUEST_INFO_DOMAIN_URL; the heartbeat request URL is built from this
	 * constant.
	 */
	String REQUEST_FORUM_DOMAIN_URL = "http://sdk.photoapp.example/gallerysdk/";
	String REQUEST_IMG_DOMAIN_URL="http://img.photoapp.example/";
	String SECRET = "secret";
	String TOKEN = "token";
	String USER_ID = "userId";
	/**
	 * CURRENT_SDK and GALLERY_SDK hold the same string.
	 */
	String CURRENT_SDK = "gallerysdk";
	String PLAT_TYPE = "platType";
	String PLAT_TYPE_VALUE = "1";
	String SDK_VERSION = "sdkVersion";
	String SDK_VERSION_VALUE = "10003";
	String SDK_TYPE = "sdkType";
	String SDK_TYPE_VALUE = "";
	String PAGE_SIZE = "pageSize";
	String PAGE = "page";
	String INFO_SDK = "infosdk";
	String GALLERY_SDK = "gallerysdk";
	String BASE_URL = "img_url";
	String FORUM = "forum";
	String FORUM_ID = "forumId";
	String FORUM_KEY = "forumKey";
	String APP_NAME = "appName";
	String PACKAGE_NAME = "packageName";
	String ACCESS_TOKEN = "accessToken";
	String ACCESS_SECRET = "accessSecret";
	String ICON_URL = "icon_url";
	String RS = "rs";
	String LAST_UPDATE_TIME = "last_update_time";
	String ERROR_CODE="errcode";
	String HAS_NEXT_PAGE = "has_next";
	String IMEI = "imei";
	String IMSI = "imsi";
	String SEARCH_KEYWORD = "keyword";
	
}
