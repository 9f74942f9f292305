/*
 * Holds the error codes as strings, so a reply's errcode or a local failure is matched with equals
 * against one constant.
 */
package com.brasanix.gallery.android.constant;

/**
 * Error codes: the local ones set by the client, and the ones the server sends as "errcode".
 */
public interface BaseReturnCodeConstant {

    // local
    String CONNECTION_FAIL = "connection_fail";
    /**
     * Local codes are words or negative numbers, unlike the eight-digit server codes, so the two
     * sets never overlap; CONNECTION_FAIL is the same text as the errcode in
     * HttpClientUtil.CONNECTION_FAIL_JSON.
     */
    String UPLOAD_IMAGES_FAIL = "upload_images_fail";
    String JSON_ERROR = "-1";
    String OTHER_ERROR = "-2";

    // server
    String USER_PWD_ERROR = "01010000";
    String USER_NOT_EXIST = "01010005";
    String PWD_NO_SAME = "01010008";
    String TOKEN_INVALID = "01010010";
    String NICKNAME_REPEAT = "01020005";
    String EMAIL_EXIST = "01020008";
    String SUBJECT_NOT_EXIST = "01040007";
    String UPDATE_REPLY_FAIL = "01040213";
    String DELETE_TOPIC_FAIL = "01040214";
    String DELETE_REPLY_FAIL = "01040215";
    String UPDATE_TOPIC_FAIL = "01040216";
    String REPEAT_FAVORITE = "01050005";
    String BLACK_USER_SEND_MSG = "01080015";
    String KEY_INVALID = "01100000";
    String NO_PERMISSION_TAG = "01500001";
    String NO_PERMISSION = "01500002";
    String SDK_VERSION_TOO_LOW = "01500200";
    String NO_KEYWORDS = "06010005";
    String UNKNOWN_ERROR = "99999999";

}
