/*
 * Turns a JSON reply into a single-element list of HeartMsgModel carrying reply_notice_num and
 * hb_time, each 0 when absent. No rs check is made, and text that is not a JSON object yields null
 * instead of a list.
 */
package com.brasanix.gallery.android.service.impl.helper;

import com.brasanix.gallery.android.constant.GalleryConstant;
import com.brasanix.gallery.android.model.HeartMsgModel;
import com.brasanix.gallery.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartMsgServiceImplHelper implements GalleryConstant {

    
    private static String TAG = "HeartMsgServiceImplHelper";

    public static List<HeartMsgModel> parseHeartMsgJson(String jsonStr){
    	
    	List<HeartMsgModel> heartMsgModels = new ArrayList<HeartMsgModel>();
    	try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Exactly one model is built per reply, so callers can read index 0 whenever the
			// result is non-null.
			HeartMsgModel heartMsgModel = new HeartMsgModel();
			heartMsgModel.setReplyNoticeNum(jsonObject.optInt("reply_notice_num", 0));
			heartMsgModel.setHbTime(jsonObject.optInt("hb_time", 0));
			heartMsgModels.add(heartMsgModel);
		} catch (JSONException e) {
			MCLogUtil.i(TAG, e.toString());
			return null;
		}
		return heartMsgModels;
    }
}
