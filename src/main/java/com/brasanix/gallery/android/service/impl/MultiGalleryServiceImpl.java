/*
 * Fetches multi-picture gallery data from the remote API and turns each raw JSON reply into model
 * objects or error codes. Every method follows the same path: a static call on
 * MultiGalleryRestfulApiRequester returns a JSON string, and a MultiGalleryServiceImplHelper
 * parser converts it. When parsing yields nothing, BaseJsonHelper.formJsonRS reads an error code
 * from that same string. List methods report failures in-band as a single model carrying that
 * code, and flag the first element when another page exists. The two update methods return only an
 * error code, with null meaning success or no readable code.
 */
package com.brasanix.gallery.android.service.impl;

import android.content.Context;

import com.brasanix.gallery.android.api.MultiGalleryRestfulApiRequester;
import com.brasanix.gallery.android.db.SharedPreferencesDB;
import com.brasanix.gallery.android.model.MultiGalleryModel;
import com.brasanix.gallery.android.model.MultiPicModel;
import com.brasanix.gallery.android.service.MultiGalleryService;
import com.brasanix.gallery.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.gallery.android.service.impl.helper.MultiGalleryServiceImplHelper;
import com.brasanix.gallery.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 多图相册接口服务实现类
 */
public class MultiGalleryServiceImpl implements MultiGalleryService {

	private final String TAG = "MultiGalleryServiceImpl";
	/**
	 * Kept for the lifetime of the service and handed to every requester call.
	 */
	private Context context;
	private SharedPreferencesDB sharedPreferencesDB;


	public MultiGalleryServiceImpl(Context _context) {
		this.context = _context;
		sharedPreferencesDB = SharedPreferencesDB.getInstance(this.context);
	}
	/**
	 * 获取推荐的相册列表
	 * @param page
	 * @param pageSize
	 * @return
	 */
	@Override
	public List<MultiGalleryModel> getRecommendGalleryList(int page, int pageSize) {

		String jsonStr = MultiGalleryRestfulApiRequester.getRecommendMultiGalleryList(
				context, page, pageSize);
		// A null result means the reply could not be parsed as a list; it is replaced by a new
		// list so callers never receive null.
		List<MultiGalleryModel> multiGalleryModels = MultiGalleryServiceImplHelper.parseRecommendMultiGalleryList(jsonStr);
		if (multiGalleryModels == null) {
			multiGalleryModels = new ArrayList<MultiGalleryModel>();
			// On failure the list holds at most one entry, whose only meaningful field is the
			// error code. If no code can be read the list stays empty, which looks the same to a
			// caller as an empty page.
			String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
			if (!StringUtil.isEmpty(errorCode)) {
				MultiGalleryModel multiGalleryModel = new MultiGalleryModel();
				multiGalleryModel.setErrorCode(errorCode);
				multiGalleryModels.add(multiGalleryModel);
			}
		}
		
		// Paging state lives on the first element only. With page 2 and pageSize 10, a totalNum of
		// 25 exceeds 20 and hasNext is set; on page 3, 25 does not exceed 30 and it stays unset.
		// An error placeholder passes through this check too.
		if (multiGalleryModels.size() > 0) {
			int totalNum = multiGalleryModels.get(0).getTotalNum();
			if (totalNum > pageSize * page) {
				multiGalleryModels.get(0).setHasNext(true);
			}
		}

		return multiGalleryModels;
	}
	
	
	
	/**
	 * 获取多图相册列表
	 * @param boardId
	 * @param page
	 * @param pageSize
	 * @return
	 */
	@Override
	public List<MultiGalleryModel> getMultiGalleryList(long boardId,int page, int pageSize) {

		String jsonStr = MultiGalleryRestfulApiRequester.getMultiGalleryList(
				context, boardId, page, pageSize);
		// Board lists are parsed with the same helper as the recommended list, so both replies
		// must share one layout.
		List<MultiGalleryModel> multiGalleryModels = MultiGalleryServiceImplHelper.parseRecommendMultiGalleryList(jsonStr);
		if (multiGalleryModels == null) {
			multiGalleryModels = new ArrayList<MultiGalleryModel>();
			String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
			if (!StringUtil.isEmpty(errorCode)) {
				MultiGalleryModel multiGalleryModel = new MultiGalleryModel();
				multiGalleryModel.setErrorCode(errorCode);
				multiGalleryModels.add(multiGalleryModel);
			}
		}
		
		if (multiGalleryModels.size() > 0) {
			int totalNum = multiGalleryModels.get(0).getTotalNum();
			if (totalNum > pageSize * page) {
				multiGalleryModels.get(0).setHasNext(true);
			}
		}

		return multiGalleryModels;
	}
	
	
	/**
	 * 根据相册id,获取相册里面的图片列表
	 * @param boardId
	 * @param topicId
	 * @return
	 */
	
	@Override
	public MultiPicModel getPictureOfMultiGalleryList(long boardId,
			long topicId) {
		String jsonStr = MultiGalleryRestfulApiRequester.getPictureOfMultiGalleryList(
				context, boardId, topicId);
		// topicId is passed to the parser along with the JSON, so the resulting model is tied to
		// the requested topic.
		MultiPicModel multiPicMultiModel = MultiGalleryServiceImplHelper.parsePictureOfMultiGalleryList(jsonStr, topicId);
		// Unlike the list methods, this one can return null: when parsing fails and no error code
		// can be read, no placeholder model is created.
		if (multiPicMultiModel == null) {
			String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
			if (!StringUtil.isEmpty(errorCode)) {
				multiPicMultiModel = new MultiPicModel();
				multiPicMultiModel.setErrorCode(errorCode);
			}
		}

		return multiPicMultiModel;
	}
	
	
	/**
	 * 获取当前用户收藏的多图相册列表
	 * @param page
	 * @param pageSize
	 * @return
	 */
	
	@Override
	public List<MultiGalleryModel> getFavorsMultiGalleryList(int page,
			int pageSize) {
		String jsonStr = MultiGalleryRestfulApiRequester.getFavorsMultiGalleryList(
				context, page, pageSize);
		// Favorites use their own parser but the same error placeholder and paging rule as the
		// other list methods.
		List<MultiGalleryModel> multiGalleryModels = MultiGalleryServiceImplHelper.parseFavorsMultiGalleryList(jsonStr);
		if (multiGalleryModels == null) {
			multiGalleryModels = new ArrayList<MultiGalleryModel>();
			String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
			if (!StringUtil.isEmpty(errorCode)) {
				MultiGalleryModel multiGalleryModel = new MultiGalleryModel();
				multiGalleryModel.setErrorCode(errorCode);
				multiGalleryModels.add(multiGalleryModel);
			}
		}
		
		if (multiGalleryModels.size() > 0) {
			int totalNum = multiGalleryModels.get(0).getTotalNum();
			if (totalNum > pageSize * page) {
				multiGalleryModels.get(0).setHasNext(true);
			}
		}

		return multiGalleryModels;
	}
	
	
	/**
	 * 获取当前用户评论过的多图相册列表
	 * @param page
	 * @param pageSize
	 * @return
	 */
	@Override
	public List<MultiGalleryModel> getReplyMultiGalleryList(int page,
			int pageSize) {
		String jsonStr = MultiGalleryRestfulApiRequester.getReplyMultiGalleryList(
				context, page, pageSize);
		// Replied galleries also have their own parser, with the shared error and paging handling
		// below.
		List<MultiGalleryModel> multiGalleryModels = MultiGalleryServiceImplHelper.parseReplyMultiGalleryList(jsonStr);
		if (multiGalleryModels == null) {
			multiGalleryModels = new ArrayList<MultiGalleryModel>();
			String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
			if (!StringUtil.isEmpty(errorCode)) {
				MultiGalleryModel multiGalleryModel = new MultiGalleryModel();
				multiGalleryModel.setErrorCode(errorCode);
				multiGalleryModels.add(multiGalleryModel);
			}
		}
		
		if (multiGalleryModels.size() > 0) {
			int totalNum = multiGalleryModels.get(0).getTotalNum();
			if (totalNum > pageSize * page) {
				multiGalleryModels.get(0).setHasNext(true);
			}
		}

		return multiGalleryModels;
	}
	
	/**
	 * 更新多图相册中某一张图片的分享数
	 * @param topicId
	 * @param imageInfoId
	 * @return
	 */
	@Override
	public String updateImageShareNum(long topicId, long imageInfoId) {
		String jsonStr = MultiGalleryRestfulApiRequester.updateImageShareNum(
				context, topicId, imageInfoId);
		String errorCode = null;
		// Success is decided by the helper alone; the error code is read only when it reports
		// failure.
		boolean isSuccess = MultiGalleryServiceImplHelper.parseSuccess(jsonStr);
		if (!isSuccess) {
			errorCode = BaseJsonHelper.formJsonRS(jsonStr);
			// An empty code becomes null, so callers see null both on success and on a failure
			// that carried no code.
			if(StringUtil.isEmpty(errorCode)) errorCode = null;
		}

		return errorCode;
	}
	
	/**
	 * 更新多图相册中某一张图片的下载数
	 * @param topicId
	 * @param imageInfoId
	 * @return
	 */
	@Override
	public String updateImageDownloadNum(long topicId, long imageInfoId) {
		String jsonStr = MultiGalleryRestfulApiRequester.updateImageDownloadNum(
				context, topicId, imageInfoId);
		String errorCode = null;
		boolean isSuccess = MultiGalleryServiceImplHelper.parseSuccess(jsonStr);
		// Same contract as updateImageShareNum: null unless a non-empty error code came back.
		if (!isSuccess) {
			errorCode = BaseJsonHelper.formJsonRS(jsonStr);
			if(StringUtil.isEmpty(errorCode)) errorCode = null;
		}

		return errorCode;
	}
	
}
