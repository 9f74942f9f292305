/*
 * Converts JSON replies from the gallery server into model objects, and builds the JSON bodies
 * sent for uploads and posts. Most parsers first read an integer rs and return null when it is 0
 * or missing. Text that fails to parse also yields null, while an empty "list" array gives an
 * empty list. In list results the overall total_num is stored only on the first element's
 * totalNum. Relative paths are joined to a base URL from the same reply, so a missing base leaves
 * just the relative part. parseReplyList is shared by the reply and notice parsers to split rich
 * content into text and image segments.
 */
package com.brasanix.gallery.android.service.impl.helper;

import com.brasanix.gallery.android.constant.GalleryConstant;
import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.model.CommentModel;
import com.brasanix.gallery.android.model.ExifModel;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.model.ImageInfoModel;
import com.brasanix.gallery.android.model.ImageUploadInfoModel;
import com.brasanix.gallery.android.model.PostsNoticeModel;
import com.brasanix.gallery.android.model.ReplyModel;
import com.brasanix.gallery.android.model.TopicContentModel;
import com.brasanix.gallery.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryServiceImplHelper implements GalleryConstant{

    /**
     * Log tag for the MCLogUtil calls below; some calls pass their own literal tags instead.
     */
    private static String TAG = "GalleryServiceImplHelper";
    



    /**
     * Parses one board's gallery page: board_id and baseurl come from the root and are applied to
     * every item. A missing ratio becomes 1 rather than NaN. For example, baseurl "/pics/" and url
     * "a.jpg" give "/pics/a.jpg".
     */
    public static List<GalleryModel> parseGalleryContent(String jsonStr){
        
        List<GalleryModel> galleryList = new ArrayList<GalleryModel>();
        try {            
            JSONObject jsonRoot = new JSONObject(jsonStr);
            // optInt gives 0 when rs is missing or not a number, so such replies are handled like
            // a failed rs and return null.
            int rs = jsonRoot.optInt("rs");
            if(rs==0){
                return null;
            }
            
            int totalNum = jsonRoot.optInt("total_num");
            int boardId = jsonRoot.optInt("board_id");
            String baseurl = jsonRoot.optString("baseurl");     
            
            JSONArray jsonArr = jsonRoot.optJSONArray("list");
            // A reply without a list array counts as zero items, giving an empty list rather than
            // null.
            int len = jsonArr == null ? 0 : jsonArr.length();

            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArr.optJSONObject(i);
                GalleryModel galleryModel = new GalleryModel();
                galleryModel.setRatio((float) (jsonObject.optDouble("ratio", 1)));
                galleryModel.setTitle(jsonObject.optString("title"));
                galleryModel.setTopicId(jsonObject.optInt("topic_id"));
                galleryModel.setUrl(baseurl + jsonObject.optString("url"));
                

                galleryModel.setBoardId(boardId);
                
                galleryList.add(galleryModel);
            }
            
            // total_num is attached only when at least one item exists, so callers read it from
            // index 0 and an empty page carries no total.
            if(galleryList.size()!=0){
                MCLogUtil.i(TAG, "totalNum-->"+totalNum);
                galleryList.get(0).setTotalNum(totalNum);
            }
        } catch (JSONException e) {
            MCLogUtil.i(TAG, "JSONException");
            return null;
        }

        return galleryList;
    }

    /**
     * Same as parseGalleryContent, except board_id is read from each item, so one page can mix
     * boards.
     */
    public static List<GalleryModel> parseGalleryContentListAll(String jsonStr){
        
        List<GalleryModel> galleryList = new ArrayList<GalleryModel>();

        try {  
            
            JSONObject jsonRoot = new JSONObject(jsonStr);
            int rs = jsonRoot.optInt("rs");
            if(rs==0){
                return null;
            }
            
            int totalNum = jsonRoot.optInt("total_num");
            String baseurl = jsonRoot.optString("baseurl");
                     
            JSONArray jsonArr = jsonRoot.optJSONArray("list");
            int len = jsonArr == null ? 0 : jsonArr.length();

            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArr.optJSONObject(i);
                int boardId = jsonObject.optInt("board_id");
                GalleryModel galleryModel = new GalleryModel();
                galleryModel.setRatio((float) (jsonObject.optDouble("ratio", 1)));
                galleryModel.setTitle(jsonObject.optString("title"));
                galleryModel.setTopicId(jsonObject.optInt("topic_id"));
                galleryModel.setUrl(baseurl + jsonObject.optString("url"));
                galleryModel.setBoardId(boardId);
                galleryList.add(galleryModel);
            }
            
            if(galleryList.size()!=0){
                MCLogUtil.i(TAG, "totalNum-->"+totalNum);
                galleryList.get(0).setTotalNum(totalNum);
            }
        } catch (JSONException e) {
            MCLogUtil.i(TAG, "JSONException");
            return null;
        }

        return galleryList;
    }

    /**
     * Parses one image's details together with its EXIF block. A picture without an "exif" object
     * gets empty EXIF fields.
     */
    public static ImageInfoModel parseImageInfo(String jsonStr){
        
        ImageInfoModel imageModel = null;
        
        try {
            
            JSONObject jsonRoot = new JSONObject(jsonStr);
            int rs = jsonRoot.optInt("rs");
            if(rs==0){
                return null;
            }
            
            imageModel = new ImageInfoModel();            
            imageModel.setDescription(jsonRoot.optString("description"));
            imageModel.setUrl(jsonRoot.optString("url"));       
            // Without a default, optDouble yields NaN when ratio is absent, unlike the list
            // parsers, which fall back to 1.
            imageModel.setRatio((float) (jsonRoot.optDouble("ratio")));
            imageModel.setBoardId(jsonRoot.optInt("board_id"));    
            imageModel.setEssence(jsonRoot.optInt("essence"));  
            imageModel.setForumId(jsonRoot.optInt("forum_id"));             
            imageModel.setHits(jsonRoot.optInt("hits"));            
            imageModel.setHot(jsonRoot.optInt("hot"));                
            imageModel.setLastReplyDate(jsonRoot.optLong("last_reply_date"));
            imageModel.setPicPath(jsonRoot.optString("pic_path"));    
            imageModel.setPoll(jsonRoot.optInt("poll"));                
            imageModel.setReplies(jsonRoot.optInt("replies"));              
            imageModel.setFavorNum(jsonRoot.optInt("favor_num"));                
            imageModel.setDownloadNum(jsonRoot.optInt("download_num"));        
            imageModel.setShareNum(jsonRoot.optInt("share_num"));
            
            // Any nonzero is_favors, not only 1, marks the image as favoured.
            if(jsonRoot.optInt("is_favors")==0){
                imageModel.setFavors(false);
            }else{
                imageModel.setFavors(true);
            }
            
            imageModel.setStatus(jsonRoot.optInt("status"));              
            imageModel.setTitle(jsonRoot.optString("title"));
            imageModel.setTop(jsonRoot.optInt("top"));
            imageModel.setTopicId(jsonRoot.optInt("topic_id"));
            imageModel.setType(jsonRoot.optInt("type"));
            imageModel.setUserId(jsonRoot.optInt("user_id"));
            imageModel.setUserNickName(jsonRoot.optString("user_nick_name"));
            
            JSONObject exifObject = jsonRoot.optJSONObject("exif");                
            if (exifObject == null) {
                exifObject = new JSONObject();
            }
            imageModel.setAperture(exifObject.optString("aperture"));                
            imageModel.setCompanyName(exifObject.optString("company_name"));               
            imageModel.setExposureTime(exifObject.optInt("exposure_time"));
            imageModel.setFocalLength(exifObject.optInt("focal_length"));              
            imageModel.setImageExifId(exifObject.optInt("image_exif_id"));               
            imageModel.setFlash(exifObject.optBoolean("is_flash"));
            imageModel.setMeteringMode(exifObject.optString("metering_mode"));               
            imageModel.setSensitivity(exifObject.optInt("sensitivity"));
            imageModel.setShootingDate(exifObject.optLong("shooting_date"));                  
            imageModel.setSize(exifObject.optString("size"));
            
        } catch (JSONException e) {
            MCLogUtil.i(TAG, "JSONException");
            return null;
        }
        return imageModel;
    }

    public static ArrayList<CategoryModel> parseBoardList(String jsonStr){
        
        ArrayList<CategoryModel> list = new ArrayList<CategoryModel>();
        try {       
            
            JSONObject jsonRoot = new JSONObject(jsonStr);
            int rs = jsonRoot.optInt("rs");
            if(rs==0){
                return null;
            }
            
            // Board pictures are prefixed with img_url, not with baseurl as in the gallery
            // parsers.
            String baseUrl = jsonRoot.optString("img_url");
            
            JSONArray jsonList = jsonRoot.optJSONArray("list");
            // A missing or empty list returns the empty list; only the first element's board_list
            // is read, and any later groups are ignored.
            if (jsonList == null || jsonList.length() == 0) {
                return list;
            }
            JSONObject jObject = jsonList.optJSONObject(0);
            
            JSONArray josnBoardList = jObject.optJSONArray("board_list");
            int len = josnBoardList.length();
            
            for(int i = 0;i < len;i++){
                
                JSONObject jsonObject = (JSONObject) josnBoardList.opt(i);
                CategoryModel categoryModel = new CategoryModel();
                
                categoryModel.setBoardId(jsonObject.optInt("board_id"));
                categoryModel.setBoardName(jsonObject.optString("board_name"));
                categoryModel.setBoardPermission(jsonObject.optInt("board_permission", 0));
                
                String url = jsonObject.optString("pic_path");
                // An empty pic_path gives a null URL, so a board without a picture never gets the
                // bare base URL as its address.
                if(url==null || url.equals("")){
                    url = null;
                }else{
                    url = baseUrl + url;
                }           
                categoryModel.setUrl(url);
                
                list.add(categoryModel);
            }
            
        } catch (JSONException e) {
            return null;
        }
        return list;
        
    }

    
    /**
     * Reads the upload reply: file size, saved path, ratio, and an exif object copied field by
     * field into an ExifModel. Unlike in parseImageInfo, the exif block is not replaced when
     * absent. Any exception, such as one from a missing exif object, is caught and returns null.
     */
    public static ImageUploadInfoModel parseImageUploadInfoModel(String jsonStr){
        
        ImageUploadInfoModel imageUploadInfoModel = null;       
        
        try {
            MCLogUtil.i("parseAddGalleryModel",jsonStr);
            JSONObject jsonRoot = new JSONObject(jsonStr);
            int rs = jsonRoot.optInt("rs");
            if(rs==0){
                return null;
            }else{
                imageUploadInfoModel = new ImageUploadInfoModel();
            }
            
            imageUploadInfoModel.setSize(jsonRoot.optInt("file_size"));       
            imageUploadInfoModel.setUploadPath(jsonRoot.optString("save_url"));
            // Ratio is NaN when absent; createUploadInfoJson then leaves it out of the request
            // body.
            imageUploadInfoModel.setRatio(((float)jsonRoot.optDouble("ratio")));
            
            ExifModel exifModel = new ExifModel();
            
            JSONObject jsonExif = (JSONObject) jsonRoot.opt("exif");
            
            exifModel.setSize(jsonExif.optString("size"));
            exifModel.setCompanyName(jsonExif.optString("company_name"));
            exifModel.setShootingDate(jsonExif.optLong("shooting_date"));
            // focal_length and exposure_time are kept as strings here, while parseImageInfo reads
            // them as ints.
            exifModel.setFocalLength(jsonExif.optString("focal_length"));
            exifModel.setAperture(jsonExif.optString("aperture"));
            exifModel.setExposureTime(jsonExif.optString("exposure_time"));
            exifModel.setSensitivity(jsonExif.optInt("sensitivity"));
            exifModel.setIsFlash(jsonExif.optInt("is_flash"));
            exifModel.setMeteringMode(jsonExif.optString("metering_mode"));            

            imageUploadInfoModel.setExifModel(exifModel);
            
        } catch (Exception e) {
            MCLogUtil.i("AddGalleryModel", "Exception");
            return null;
        }
        return imageUploadInfoModel;
    }

    /**
     * 获取基本返回的rs，并返回布尔值
     */
    public static boolean parseSuccessModel(String jsonStr){
        // Any nonzero rs, negatives included, counts as success; a missing rs or text that is not
        // a JSON object gives false.
        boolean success = false;
        int rs = 0;
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            rs = jObject.optInt("rs");
            if(rs==0){
                success = false;
            }else{
                success = true;
            }
            
        } catch (JSONException e) {
            success = false;
        }
        return success;
    }
    
    /**
     * Builds a two-element JSON array. The first element has type "1" and the upload path as
     * infor; the second has type "2" and an infor object holding ratio, description, size and
     * exif. For example, path "p/a.jpg" with no description gives
     * [{"infor":"p/a.jpg","type":"1"},{"infor":{"description":"",...},"type":"2"}].
     */
    public static String createUploadInfoJson(ImageUploadInfoModel imageUploadInfoModel) {
        
        JSONArray jsonRoot = new JSONArray();
        
        // Stays empty if any step throws, so callers receive "" rather than partial JSON.
        String s = "";
        
        try {
            JSONObject jsonObj1 = new JSONObject();
            MCLogUtil.i("createUploadInfoJson", imageUploadInfoModel.getUploadPath());
            jsonObj1.put("infor", imageUploadInfoModel.getUploadPath()==null?"":imageUploadInfoModel.getUploadPath());
            jsonObj1.put("type", "1");
            
            JSONObject jsonObjInfor = new JSONObject();
            // A ratio missing from the upload reply (NaN) is left out; JSON has no NaN.
            if (!Float.isNaN(imageUploadInfoModel.getRatio())) {
                jsonObjInfor.put("ratio", imageUploadInfoModel.getRatio());
            }
            jsonObjInfor.put("description", imageUploadInfoModel.getDescription()==null?"":imageUploadInfoModel.getDescription());
            jsonObjInfor.put("size", imageUploadInfoModel.getSize());
           
            // The exif goes in as the string from ExifModel.toString(), not as a nested object, or
            // as "" when there is none.
            jsonObjInfor.put("exif", imageUploadInfoModel.getExifModel()==null?"":imageUploadInfoModel.getExifModel().toString());
            
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("infor", jsonObjInfor);
            jsonObj2.put("type", "2");
            
            jsonRoot.put(jsonObj1);
            jsonRoot.put(jsonObj2);
            
            MCLogUtil.i("createUploadInfoJson", jsonRoot.toString());
            s = jsonRoot.toString();
            
        } catch (Exception e) {
        }       
        return s;
    }

    /**
     * Parses a page of comments; an rs of 0 or missing gives null. Each comment's reply_content
     * segments are merged into one content string, its icon path gets icon_url as prefix, and the
     * page number is copied onto every comment.
     */
    public static List<CommentModel> getPosts(String jsonStr){
        
        List<CommentModel> commentList = new ArrayList<CommentModel>();
        
        // Kept in its own try block, so unparsable text returns null before any field is read.
        JSONObject jObject = null;
        try{
            jObject = new JSONObject(jsonStr);
        }catch(Exception e){
            return null;
        }
               
        try {
            
            int rs = jObject.optInt("rs");
            if(rs == 0){
                return null;
            }
            
            String iconURL = jObject.optString("icon_url");
            int page = jObject.optInt("page");
            
            JSONArray jsonArray = jObject.optJSONArray("list");
            
            // A missing list or reply_content array throws here and is caught below, so the whole
            // page becomes null rather than partial.
            int j = jsonArray.length();
            
            for (int i = 0; i < j; i++) {
                
                JSONObject jobj = jsonArray.optJSONObject(i);
                
                CommentModel commentModel = new CommentModel();
                
                JSONArray contentArr  = jobj.optJSONArray("reply_content");
                
                int contentLen = contentArr.length();
                
                // The segments' "infor" texts are joined in order.
                for(int n = 0;n < contentLen;n++){
                    // Starting from "" at n == 0 keeps whatever content a new CommentModel holds
                    // out of the join; segments "ab" and "cd" give "abcd".
                    commentModel.setContent((n == 0 ? "" : commentModel.getContent()) + contentArr.optJSONObject(n).optString("infor"));
                }
                
                commentModel.setUserId(jobj.optLong("reply_id"));
                commentModel.setUsername(jobj.optString("reply_name"));
                commentModel.setDate(jobj.optLong("posts_date"));
                commentModel.setIconUrl(iconURL + jobj.optString("icon"));
                commentModel.setPage(page);
                
                commentList.add(commentModel);
            }
            if(commentList.size()>0){
                commentList.get(0).setTotalNum(jObject.optInt("total_num"));                
            }
            
            return commentList;
            
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits content with splitChar, which String.split treats as a regular expression, and turns
     * each segment into a JSON object. A segment containing tagImg becomes type 1, with its first
     * character removed as infor; other segments become type 0 with the text unchanged. For
     * example, splitChar "\\|" and tagImg "#" turn "hi|#a.jpg" into
     * [{"type":0,"infor":"hi"},{"type":1,"infor":"a.jpg"}].
     */
    public static String createPublishTopicJson(String content,String splitChar,String tagImg){
        
        JSONArray jsonArray = new JSONArray();
        String[] segments = content.split(splitChar);
        try {
            for(int i = 0;i < segments.length;i++){
                
                JSONObject jsonObj = new JSONObject();
                
                if(segments[i].indexOf(tagImg) > -1){
                    jsonObj.put("type", 1);
                    String imgPath = segments[i].substring(1,segments[i].length());   
                    jsonObj.put("infor", imgPath);
                    
                }else{
                    jsonObj.put("type", 0);
                    jsonObj.put("infor", segments[i]);
                }
                
                jsonArray.put(jsonObj);
            }
        } catch (Exception e) {
            // Objects added before a failure stay in the returned array.
            e.printStackTrace();
        }
        
        return jsonArray.toString();
        
    }
    
    /**
     * The user image, favourite and topic list parsers all delegate to parseGalleryModels, so the
     * three lists are parsed identically.
     */
    public static ArrayList<GalleryModel> parseUserImageList(String jsonStr){
        return parseGalleryModels(jsonStr);
    }
    
    public static ArrayList<GalleryModel> parseUserFavorsList(String jsonStr){
        
        return parseGalleryModels(jsonStr);
    }
    
    public static ArrayList<GalleryModel> parseUserTopicList(String jsonStr){
        
        return parseGalleryModels(jsonStr);
    }
    
    /**
     * Like parseGalleryContentListAll, but also reads type and status (each 0 when absent) and
     * user_nick_name as userName. board_id comes from each item.
     */
    private static ArrayList<GalleryModel> parseGalleryModels(String jsonStr){
         ArrayList<GalleryModel> galleryList = new ArrayList<GalleryModel>();
         try {
            JSONObject jsonRoot = new JSONObject(jsonStr);
            int rs = jsonRoot.optInt("rs");
            if(rs==0){
                return null;
            }

            
            int totalNum = jsonRoot.optInt("total_num");
            String baseurl = jsonRoot.optString("baseurl");
                     
            JSONArray jsonArr = jsonRoot.optJSONArray("list");
            int len = jsonArr == null ? 0 : jsonArr.length();

            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArr.optJSONObject(i);
                GalleryModel galleryModel = new GalleryModel();
                galleryModel.setBoardId(jsonObject.optInt("board_id"));
                galleryModel.setTitle(jsonObject.optString("title"));
                galleryModel.setTopicId(jsonObject.optInt("topic_id"));
                galleryModel.setType(jsonObject.optInt("type", 0));
                galleryModel.setStatus(jsonObject.optInt("status", 0));
                galleryModel.setRatio((float) (jsonObject.optDouble("ratio", 1)));
                galleryModel.setUrl(baseurl + jsonObject.optString("url"));
                galleryModel.setUserName(jsonObject.optString("user_nick_name"));
                galleryList.add(galleryModel);
            }
            
            if(galleryList.size()!=0){
                galleryList.get(0).setTotalNum(totalNum);
            }
            
            return galleryList;
            
        } catch (JSONException e) {
            MCLogUtil.i(TAG, "parseGalleryModels--JSONException");
            return null;
        }
    }


    /**
     * Parses replies in list order, with no rs check. Each reply keeps its raw reply_content
     * string alongside the segment list from parseReplyList, whose image segments get img_url as
     * prefix. Both base URLs are also stored on every reply.
     */
    public static List<ReplyModel> parsePostsByDesc(String jsonStr){
    	List<ReplyModel> replyModels = new ArrayList<ReplyModel>();
    	JSONObject jObject = null;
    	String baseURL = "";
    	String iconURL = "";
    	int totalNum = 0;
    	try {
			jObject = new JSONObject(jsonStr);
			baseURL = jObject.optString("img_url");
			iconURL = jObject.optString("icon_url");
			totalNum = jObject.optInt("total_num");
			MCLogUtil.e(TAG, "totalNum -->"+totalNum);
		} catch (Exception e) {
			replyModels = null;
		}
    	
    	try {
            JSONArray jsonArray = jObject.optJSONArray("list");
            // A missing list throws here. The catch logs it and returns the replies built so far,
            // which is an empty list when list is absent.
            int j = jsonArray.length();
            
            for (int i = 0; i < j; i++) {
                JSONObject jobj = jsonArray.optJSONObject(i);
                ReplyModel replyModel = new ReplyModel();
                replyModel.setPostsDate(jobj.optLong("posts_date"));
                String replyContent = jobj.optString("reply_content");
                replyModel.setReplyContent(replyContent);
                replyModel.setReplyContentList(parseReplyList(replyContent, baseURL));
                replyModel.setReplyUserId(jobj.optLong("reply_id"));
                replyModel.setUserNickName(jobj.optString("reply_name"));
                replyModel.setReplyPostsId(jobj.optInt("reply_posts_id"));
                replyModel.setIcon(iconURL + jobj.optString("icon"));
                replyModel.setQuote(jobj.optBoolean("is_quote"));
                replyModel.setQuoteContent(jobj.optString("quote_content"));
                replyModel.setQuoteUserName(jobj.optString("quote_user_name"));
                replyModel.setStatus(jobj.optInt("status"));
                replyModel.setBaseUrl(baseURL);
                replyModel.setIconUrl(iconURL);
                replyModels.add(replyModel);
            }
            
            if (replyModels.size() != 0) {
            	replyModels.get(0).setTotalNum(totalNum);
            }
            
            return replyModels;
        } catch (Exception e) {
        	MCLogUtil.e(TAG, e.toString());
        }        
        return replyModels; 	
    }    
    
    /**
     * Reads reply_content as a JSON array of segments. Type 0, which is also the default when type
     * is missing, is plain text kept as is. Any other type gets baseUrl as prefix, so with baseUrl
     * "/img/" an infor of "a.jpg" becomes "/img/a.jpg". Text that is not a JSON array returns
     * null, so a reply's segment list can be null.
     */
    private static List<TopicContentModel> parseReplyList(String jsonStr,String baseUrl){
    	List<TopicContentModel> topicContentModels = new ArrayList<TopicContentModel>();
    	try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				TopicContentModel topicContentModel = new TopicContentModel();
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				int type = jsonObject.optInt("type", 0);
				topicContentModel.setType(type);
				if (type == 0) {
					topicContentModel.setInfor(jsonObject.optString("infor", ""));
				}else {
					topicContentModel.setInfor(baseUrl + jsonObject.optString("infor", ""));
				}	
				topicContentModels.add(topicContentModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
    	return topicContentModels;
    }
    
    
    
    /**
     * Parses reply notices without an rs check. Each field falls back to 0 or "" when absent, and
     * reply_content segments get baseurl as prefix through parseReplyList. Any exception, such as
     * one from a missing list, returns null rather than a partial list.
     */
    public static ArrayList<PostsNoticeModel> parsePostNoticeList(String jsonStr){
    	ArrayList<PostsNoticeModel> postsNoticeModels = new ArrayList<PostsNoticeModel>();
    	try {
			JSONObject jObject = new JSONObject(jsonStr);
			String baseURL = jObject.optString("baseurl");
			JSONArray jsonArray = jObject.optJSONArray("list");
			int j = jsonArray.length();
			for (int i = 0; i < j; i++) {
				JSONObject jobj = jsonArray.optJSONObject(i);
				PostsNoticeModel postsNoticeModel = new PostsNoticeModel();
				postsNoticeModel.setBoardId(jobj.optInt("board_id",0));
				postsNoticeModel.setTopicId(jobj.optInt("topic_id",0));
				postsNoticeModel.setIsRead(jobj.optInt("is_read",0));
				postsNoticeModel.setIsReply(jobj.optInt("is_reply",0));
				postsNoticeModel.setQuoteContent(jobj.optString("quote_content",""));
				postsNoticeModel.setRepliedDate(jobj.optLong("replied_date",0));
				postsNoticeModel.setReplyNickName(jobj.optString("reply_nick_name",""));
				postsNoticeModel.setReplyPostId(jobj.optInt("reply_posts_id",0));
				postsNoticeModel.setReplyRemindId(jobj.optInt("reply_remind_id",0));
				postsNoticeModel.setTopicSubject(jobj.optString("topic_subject", ""));
				String replyContent = jobj.optString("reply_content");
				postsNoticeModel.setReplyContentList(parseReplyList(replyContent, baseURL));
				postsNoticeModels.add(postsNoticeModel);
			}
			if (postsNoticeModels.size() != 0) {
				postsNoticeModels.get(0).setTotalNum(jObject.optInt("total_num"));
			}
		} catch (Exception e) {
			MCLogUtil.e(TAG, e.toString());
			return null;
		}
		return postsNoticeModels;
    }
}
