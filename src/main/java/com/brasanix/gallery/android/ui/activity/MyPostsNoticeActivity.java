/*
 * Shows the current user's reply notices as a paged list, loads each page on a background task and
 * mixes ads into the list by page. RefreshTask reloads page 1 and replaces the list. MoreTask
 * fetches the next page and appends it. Both tasks fetch ad data for their page in the background,
 * stamp each item with its page number, and then send the unread notices' remind ids to the server
 * so they are marked read. currentPage and postsNoticeModels are shared by all tasks and are
 * changed only in initData and in the tasks' UI-thread callbacks. Tapping reply opens the reply
 * screen, and a successful reply reloads the list.
 */
package com.brasanix.gallery.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.model.PostsNoticeModel;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.ui.activity.adapter.PostsNoticeAdapter;
import com.brasanix.gallery.android.ui.delegate.PostsNoticeDelegate;
import com.brasanix.gallery.android.ui.widget.MCTextView;
import com.brasanix.gallery.android.util.MCGalleryErrorUtil;
import com.brasanix.gallery.android.util.MCLogUtil;
import com.brasanix.gallery.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的回帖列表
 */
public class MyPostsNoticeActivity extends BasePullDownWithFooterListActivity
		implements MCConstant, PostsNoticeDelegate,MCAdInitDataDelegate {

	private final String TAG = "MyPostsNoticeActivity";

	/** 调整到回复评论界面标识 */
	private static final int POSTS_NOTICE_ACTIVITY = 1;

	private GalleryService galleryService;
	private PostsNoticeAdapter postsNoticeAdapter;
	private List<PostsNoticeModel> postsNoticeModels;
	private LayoutInflater inflater;
	private MCTextView titleText;
	private ImageButton backBtn;
	/**
	 * One-based page number of the last page requested; refresh resets it to 1 and MoreTask moves
	 * it forward, or back again when a load fails.
	 */
	private int currentPage = 1;
	private MCAdHelper mcAdHelper;
	/**
	 * Guards the one-time setup in RefreshTask.onPostExecute, so the footer is added and the
	 * adapter attached only on the first refresh.
	 */
	private boolean hasFooter = false;
	private Handler handler = new Handler();
	/**
	 * Items asked for per page; the ad position helpers also use it to place ads within a page.
	 */
	private int pageSize = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built from fields that initData assigns, so it has to be created after
		// they are set and before onRefresh, whose tasks use it.
		postsNoticeAdapter = new PostsNoticeAdapter(this, postsNoticeModels,
				galleryResource, handler, this, mcAdHelper, inflater, pageSize);
		onRefresh();
	}

	@Override
	protected void initData() {
		galleryService = new GalleryServiceImpl(this);
		postsNoticeModels = new ArrayList<PostsNoticeModel>();
		inflater = LayoutInflater.from(this);

		mcAdHelper = new MCAdHelper(this);
	}

	@Override
	protected void initViews() {
		setContentView(galleryResource
				.getLayoutId("mc_gallery_user_posts_notice_activity"));
		titleText = (MCTextView) findViewById(galleryResource
				.getViewId("mc_gallery_title_text"));
		titleText.setText(getResources().getString(
				galleryResource.getStringId("mc_gallery_more_info_my_reply_txt")));
		backBtn = (ImageButton) findViewById(galleryResource
				.getViewId("mc_gallery_back_btn"));
		initListView();
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPostsNoticeActivity.this.finish();
			}
		});
	}

	@Override
	public void onRefresh() {
		new RefreshTask().execute();
	}

	@Override
	public void onLoadMore() {
		new MoreTask().execute();
	}

	/**
	 * 更新为已读
	 */
	private void updateRead(String remindIds) {
		new UpdateReadByRemindIdsAsyncTask().execute(remindIds);
	}

	@Override
	public void replyOnClick(int boardId, int topicId, int toReplyId) {
		MCLogUtil.i(TAG, toReplyId + "");
		Intent intent = new Intent(this, ReplyCommentActivity.class);
		intent.putExtra("boardId", boardId);
		intent.putExtra("topicId", topicId);
		intent.putExtra("toReplyId", toReplyId);
		startActivityForResult(intent, POSTS_NOTICE_ACTIVITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == POSTS_NOTICE_ACTIVITY && resultCode == RESULT_OK){
			onRefresh();
		}
	}
	
	private class RefreshTask extends AsyncTask<Integer, Void, List<PostsNoticeModel>> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the background fetch always reads
			// page 1; clearing the ad map also drops ads stored for pages from the old list.
			currentPage = 1;
			onHeadLoading();
			mRefreshListView.setSelection(0);
			initDataOnPreExecute();
		}
		@Override
		protected List<PostsNoticeModel> doInBackground(Integer... params) {
			List<PostsNoticeModel> posNoticeList = galleryService
					.getUserPostsNoticeList(currentPage, pageSize);
			getDataDoInBackground(posNoticeList, currentPage);
			return posNoticeList;
		}

		@Override
		protected void onPostExecute(List<PostsNoticeModel> result) {
			super.onPostExecute(result);
			// The footer is added before the adapter is attached, and only once, because later
			// refreshes reuse the same adapter.
			if(!hasFooter){
				hasFooter = true;
				addFooterView();
				mRefreshListView.setAdapter(postsNoticeAdapter);
			}
			setFooterVisible();
			if (result != null) {
				// An empty page 1 clears the shown list and shows a no-data warning.
				if (result.isEmpty()) {
					onFooterLoaded();
					postsNoticeAdapter.setPostsNoticeModels(result);
					postsNoticeAdapter.notifyDataSetInvalidated();
					postsNoticeAdapter.notifyDataSetChanged();
					postsNoticeModels = result;
					warnMessageById("mc_gallery_warn_no_such_data");
				} else if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
						warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(
								MyPostsNoticeActivity.this,
								result.get(0).getErrorCode()));
					onFooterMore();
				} else {
					updateDataOnPostExecute(result);
					postsNoticeAdapter.setPostsNoticeModels(result);
					postsNoticeAdapter.notifyDataSetInvalidated();
					postsNoticeAdapter.notifyDataSetChanged();
					// totalNum is the server's full count; for example totalNum 120 with 50 items
					// keeps the load-more footer, and totalNum 30 with 30 items shows it as fully
					// loaded.
					if (result.get(0).getTotalNum() > result.size()) {
						onFooterMore();
					} else {
						onFooterLoaded();
					}
					postsNoticeModels = result;
				}
			} else {
				warnMessageById("mc_gallery_warn_no_such_data");
			}
			endUpdate();
			// Runs after every refresh outcome and sends the unread ids of whatever list is
			// current at this point.
			updateRead(getRemindIds());
		}
	}

	private class MoreTask extends AsyncTask<Integer, Void, List<PostsNoticeModel>> {

		@Override
		protected void onPreExecute() {
			onFooterLoading();
			// The page is advanced on the UI thread before doInBackground runs, so the fetch asks
			// for the next page.
			currentPage++;
		}

		@Override
		protected List<PostsNoticeModel> doInBackground(Integer... params) {
			List<PostsNoticeModel> postsNoticeList = galleryService.getUserPostsNoticeList(
					currentPage, pageSize);
			getDataDoInBackground(postsNoticeList, currentPage);
			return postsNoticeList;
		}

		@Override
		protected void onPostExecute(List<PostsNoticeModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.isEmpty()) {
					// An empty page means the end of the list; currentPage stays advanced.
					onFooterLoaded();
				} else if(!StringUtil.isEmpty(result.get(0).getErrorCode())){
					// Steps the page back so the next load-more asks for the same page again.
					currentPage--;
					Toast.makeText(MyPostsNoticeActivity.this, MCGalleryErrorUtil.convertErrorCode(MyPostsNoticeActivity.this, result.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
					onFooterMore();
				}else{
					updateDataOnPostExecute(result);
					// Builds a new list of old plus new items instead of adding to the current
					// list, and hands the new list to the adapter.
					List<PostsNoticeModel> list = new ArrayList<PostsNoticeModel>();
					list.addAll(postsNoticeModels);
					list.addAll(result);
					postsNoticeAdapter.setPostsNoticeModels(list);
					postsNoticeAdapter.notifyDataSetInvalidated();
					postsNoticeAdapter.notifyDataSetChanged();
					// Compared with the combined size; for example totalNum 120 gives 100 items
					// after page 2, so more remain, and 120 after page 3, so loading is done.
					if (result.get(0).getTotalNum() > list.size()) {
						onFooterMore();
					} else {
						onFooterLoaded();
					}
					postsNoticeModels = list;
				}
			}else{
				// A null result counts as a failure, so the page is stepped back just as for an
				// error code.
				currentPage--;
			}

			endUpdate();
			updateRead(getRemindIds());
		}
	}

	/**
	 * 拼接未读提醒的id，以逗号分隔
	 */
	private String getRemindIds() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < postsNoticeModels.size(); i++) {
			PostsNoticeModel postsNoticeModel = postsNoticeModels.get(i);
			if (postsNoticeModel.getIsRead() == 0) {
				int remindId = postsNoticeModel.getReplyRemindId();
				if (sb.length() == 0) {
					sb.append(remindId);
				} else {
					sb.append("," + remindId);
				}
			}
		}
		return sb.toString();
	}

	private class UpdateReadByRemindIdsAsyncTask extends
			AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... remindIds) {
			return galleryService.updatePostNoticeRead(remindIds[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply from the service counts as success, and only then are all items in the
			// current list marked read locally.
			if (result == null) {
				for(PostsNoticeModel model : postsNoticeModels){
					model.setIsRead(1);
				}
			}
		}
	}
	
	@Override
	public void initDataOnPreExecute() {
		// Replaces the ad map with an empty one at the start of each refresh, so stale page keys
		// never carry over.
		postsNoticeAdapter.setAdHashMap(new HashMap<Integer, List<AdModel>>());
	}

	@Override
	public void getDataDoInBackground(final List<?> result, final int page) {
		List<PostsNoticeModel> galleryList = (List<PostsNoticeModel>) result;
		if (galleryList == null || galleryList.isEmpty()
				|| !StringUtil.isEmpty(galleryList.get(0).getErrorCode())) {
			return;
		}
		List<Integer> positions;
		// Page 1 uses refresh positions and later pages use load-more positions, both worked out
		// from the same start position, page size, item count and AD_NUM.
		if (page == 1) {
			positions = MCPositionUtil.createRefreshPosition(MY_POSTS_NOTICE_POSITION, pageSize, galleryList.size(), AD_NUM);
		} else {
			positions = MCPositionUtil.createMorePosition(MY_POSTS_NOTICE_POSITION, pageSize, galleryList.size(), AD_NUM);
		}

		MCAdExhibitionHelper.getAdData(this, positions, mcAdHelper, null, new MCAdGetViewDelegate() {
			
			@Override
			public void updateMCAdView(List<AdModel> adModels) {
				// Stores the ads under their page number, so each page keeps its own ads; a
				// missing map is replaced rather than left null.
				HashMap<Integer, List<AdModel>> adHashMap = postsNoticeAdapter.getAdHashMap();
				if(adHashMap == null){
					adHashMap = new HashMap<Integer, List<AdModel>>();
				}
				adHashMap.put(new Integer(page), adModels);
				postsNoticeAdapter.setAdHashMap(adHashMap);
				postsNoticeAdapter.notifyDataSetInvalidated();
				postsNoticeAdapter.notifyDataSetChanged();
			}
		}, appKey);
	}

	@Override
	public void updateDataOnPostExecute(List<?> result) {
		List<PostsNoticeModel> galleryInfoModels = (List<PostsNoticeModel>)result;
		int size = galleryInfoModels.size();
		for (int i = 0; i < size; i++) {
			galleryInfoModels.get(i).setPage(currentPage);
		}
	}
}
