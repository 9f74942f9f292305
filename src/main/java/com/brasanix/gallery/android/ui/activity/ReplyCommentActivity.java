/*
 * Lets the user write a reply and post it for the board, topic and reply ids passed in the
 * launching Intent, while an ad is loaded into the mc_ad_box area. initData builds the ad helper
 * and GalleryService and reads the ids. initViews inflates the layout and starts the ad fetch,
 * whose callback stores the list and fills the box. The reply button runs AddCommentAsyncTask,
 * which shows a cancellable progress dialog, posts the content off the main thread and on success
 * returns RESULT_OK to the caller; the back button returns RESULT_CANCELED.
 */
package com.brasanix.gallery.android.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.service.GalleryService;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.ui.widget.MCEditText;
import com.brasanix.gallery.android.util.MCGalleryErrorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复主贴
 * 
 */
public class ReplyCommentActivity extends BaseActivity implements
		MCConstant,MCAdInitDataDelegate {

	private final String TAG = "ReplyCommentActivity";
	private Button backBtn;
	private Button replyBtn;
	private MCEditText replyContentEdit;
	GalleryService galleryService;
	private String content;
	private int boardId;
	private int topicId;
	private int toReplyId;
	private RelativeLayout mcAdViewBox;
	private MCAdHelper mcAdHelper;
	private List<AdModel> adList;
	private LayoutInflater inflater;
	protected final char splitChar = 'ß';
	protected final char tagImg = 'á';

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		inflater = LayoutInflater.from(this);
		mcAdHelper = new MCAdHelper(this);
		galleryService = new GalleryServiceImpl(this);
		//接收参数
		Intent intent = getIntent();
		// Missing extras default to 0, and the values are sent unchanged to replyTopic.
		boardId = intent.getIntExtra("boardId", 0);
		topicId = intent.getIntExtra("topicId", 0);
		toReplyId = intent.getIntExtra("toReplyId", 0);
	}

	@Override
	protected void initViews() {
		setContentView(galleryResource
				.getLayoutId("mc_gallery_reply_comment_activity"));
		// The ad box must be looked up before the ad request starts, since the callback writes
		// into mcAdViewBox; the request also uses mcAdHelper and appKey, so initData has to have
		// run first.
		initDataOnPreExecute();
		getDataDoInBackground(null, 0);
		backBtn = (Button) findViewById(galleryResource
				.getViewId("mc_gallery_back_btn"));
		replyBtn = (Button) findViewById(galleryResource
				.getViewId("mc_gallery_reply_btn"));
		replyContentEdit = (MCEditText) findViewById(galleryResource
				.getViewId("mc_gallery_content_edit"));
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		replyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimming means whitespace-only input counts as empty and is rejected with a
				// warning instead of being posted.
				content = replyContentEdit.getText().toString().trim();
				if (content.equals("")) {
					warnMessageById("mc_gallery_publish_min_length_error");
				} else {
					new AddCommentAsyncTask().execute(content);
				}
			}
		});
	}
	
	protected void showProgressDialog(String msgKey, final AsyncTask task) {
		myDialog = new ProgressDialog(this);
		// 设置进度条风格，风格为圆形，旋转的
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 标题
		myDialog.setTitle(getResources().getString(
				galleryResource.getStringId("mc_gallery_dialog_tip")));
		myDialog.setMessage(getResources().getString(
				galleryResource.getStringId(msgKey)));
		// 设置ProgressDialog 的进度条是否不明确
		myDialog.setIndeterminate(false);
		// 设置ProgressDialog 是否可以按退回按键取消
		myDialog.setCancelable(true);
		// Returning true consumes every key while the dialog is up. Back hides the dialog and
		// cancels the task only if it has not finished, and it finishes the activity only when the
		// task is a UserInfoSettingActivity.LoadAsyncTask.
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideProgressDialog();
					if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
						task.cancel(true);
					}
					if (task instanceof UserInfoSettingActivity.LoadAsyncTask) {
						finish();
					}
				}
				return true;
			}
		});
		// 显示
		myDialog.show();
	}

	protected void hideProgressDialog() {
		if (myDialog != null)
			myDialog.cancel();
	}
	
	public List<AdModel> getAdList() {
		return adList;
	}

	public void setAdList(List<AdModel> adList) {
		this.adList = adList;
	}

	@Override
	public void initDataOnPreExecute() {
		mcAdViewBox = (RelativeLayout) findViewById(galleryResource.getViewId("mc_ad_box"));
	}

	@Override
	public void getDataDoInBackground(List<?> currentPageContentList, int nextPage) {
		List<Integer> positions = new ArrayList<Integer>();
		positions.add(new Integer(PUBLISH_POSITION));
		// Asks for ads at the single PUBLISH_POSITION; when they arrive, the delegate stores them
		// and renders them through updateDataOnPostExecute.
		MCAdExhibitionHelper.getAdData(this, positions, mcAdHelper, null, new MCAdGetViewDelegate() {
			public void updateMCAdView(List<AdModel> adList) {
				setAdList(adList);
				updateDataOnPostExecute(null);
			}
		}, appKey);
	}

	@Override
	public void updateDataOnPostExecute(List<?> currentPageContentList) {
		// Reads the list saved by the ad callback, so it is meant to run after setAdList.
		MCAdExhibitionHelper.setAdViewBox(mcAdViewBox, PUBLISH_POSITION, inflater, getAdList(), EXHIBITION_PUBLISH, mcAdHelper, appKey);
	}
	
	/** 内部异步类，提交回复主贴 **/
	private class AddCommentAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog("mc_gallery_warn_reply", this);
		}

		protected String doInBackground(String... str) {
			// The text is trimmed again and wrapped by createPublishTopicJson before replyTopic
			// sends it with toReplyId and the flag true.
			String contentStr = galleryService.createPublishTopicJson(str[0].trim(),
					"\u00df", "\u00e1");
			return galleryService.replyTopic(boardId, topicId, contentStr, null, toReplyId,true);
		}

		protected void onPostExecute(String jsonString) {
			try {
				// Any exception while closing the dialog is swallowed so the result is still
				// handled.
				hideProgressDialog();
			} catch (Exception e) {
			}
			// replyTopic signals success with null. A non-empty string is an error code shown
			// through MCGalleryErrorUtil, and an empty string leaves the screen open with no
			// message.
			if (jsonString != null) {
				if (!jsonString.equals("")) {
					warnMessageByStr(MCGalleryErrorUtil.convertErrorCode(ReplyCommentActivity.this, jsonString));
				}
			} else {
				warnMessageById("mc_gallery_reply_succ");
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
