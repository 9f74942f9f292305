/*
 * Turns a server return code into a localized message by matching it against the
 * BaseReturnCodeConstant values and looking up the matching string resource by name through
 * MCGalleryResource. Implementing the interface lets the constants be named without qualification.
 */
package com.brasanix.gallery.android.util;

import android.content.Context;

import com.brasanix.gallery.android.constant.BaseReturnCodeConstant;

public class MCGalleryErrorUtil implements BaseReturnCodeConstant {

    /**
     * errorCode must be non-null, since equals is called on it. Checks run top to bottom and the
     * first match wins. A code matching no constant yields the generic unknown-error text, unless
     * StringUtil.isEmpty treats it as empty, in which case an empty string is returned.
     */
    public static String convertErrorCode(Context context, String errorCode) {

        MCGalleryResource galleryResource = MCGalleryResource
                .getInstance(context);
        String errorMsg = "";
        if (errorCode.equals(CONNECTION_FAIL)) {
            // Each branch resolves a resource name to an id at run time, so a name missing from
            // the resources fails only when that code actually arrives.
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_connection_fail"));

        } else if (errorCode.equals(UPLOAD_IMAGES_FAIL)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_uplode_imgae_fail"));

        } else if (errorCode.equals(OTHER_ERROR)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_other_error"));

        } else if (errorCode.equals(JSON_ERROR)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_json_error"));
            
        } else if (errorCode.equals(NO_PERMISSION_TAG)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_no_permission_tag"));
            
        } else if (errorCode.equals(NO_PERMISSION)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_no_permission"));

        } else if (errorCode.equals(PWD_NO_SAME)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_pwd_no_same"));

        } else if (errorCode.equals(TOKEN_INVALID)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_token_invalid"));

        } else if (errorCode.equals(USER_NOT_EXIST)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_user_not_exist"));

        }  else if (errorCode.equals(USER_PWD_ERROR)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_user_pwd_error"));

        } else if (errorCode.equals(NICKNAME_REPEAT)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_user_nick_repeat"));

        } else if (errorCode.equals(EMAIL_EXIST)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_email_exist"));

        } else if (errorCode.equals(REPEAT_FAVORITE)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_repeat_favorit"));

        } else if (errorCode.equals(KEY_INVALID)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_key_invalid"));

        } else if (errorCode.equals(SDK_VERSION_TOO_LOW)) {
            // The resource name differs from the constant's name, so adding a new mapping means
            // checking the resource file rather than copying the constant's name.
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_sdk_type_version_too_low"));

        }
        
        else if (errorCode.equals(UNKNOWN_ERROR)) {
            // Same text as the fallback branch at the end, so an explicit UNKNOWN_ERROR and an
            // unrecognized code read the same to the user.
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_unknow_error"));
            
        } else if (errorCode.equals(SUBJECT_NOT_EXIST)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_subject_no_exist"));
            
        } else if (errorCode.equals(DELETE_TOPIC_FAIL)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_delete_topic_fail"));
            
        } else if (errorCode.equals(DELETE_REPLY_FAIL)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_delete_reply_fail"));
            
        } else if (errorCode.equals(UPDATE_TOPIC_FAIL)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_update_topic_fail"));
            
        } else if (errorCode.equals(UPDATE_REPLY_FAIL)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_update_reply_fail"));
        } else if (errorCode.equals(NO_KEYWORDS)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_no_keywords"));
            
        } else if (errorCode.equals(BLACK_USER_SEND_MSG)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_error_black_user_send_msg"));
            
        } else if (!StringUtil.isEmpty(errorCode)) {
            errorMsg = context.getString(galleryResource
                    .getStringId("mc_gallery_unknow_error"));
            
        }
        // An empty result means no message was resolved, which callers can test before showing
        // anything.
        return errorMsg;
    }
}
