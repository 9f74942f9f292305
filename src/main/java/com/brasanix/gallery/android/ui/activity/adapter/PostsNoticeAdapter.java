/*
 * Backs a list of reply notices, one row per notice, showing the topic subject, the replier's
 * nickname, the reply date with a label for the reply kind, read and reply status, the reply body
 * and any quoted text. getView reuses or inflates a row and binds its views into a holder.
 * initCommentsSections then fills the row from the notice, and the row's ad boxes are handed to
 * the ad helper. A row click opens the image detail screen for that notice's board and topic. The
 * reply button passes the board, topic and reply-post ids to the delegate. Reply images load
 * asynchronously through the image cache and are set on their views through the handler.
 */
package com.brasanix.gallery.android.ui.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.model.PostsNoticeModel;
import com.brasanix.gallery.android.model.TopicContentModel;
import com.brasanix.gallery.android.service.impl.GalleryAdServiceImpl;
import com.brasanix.gallery.android.ui.activity.ImageInfoActivity;
import com.brasanix.gallery.android.ui.activity.adapter.holder.PostsNoticeHolder;
import com.brasanix.gallery.android.ui.delegate.PostsNoticeDelegate;
import com.brasanix.gallery.android.ui.widget.MCTextView;
import com.brasanix.gallery.android.util.DateUtil;
import com.brasanix.gallery.android.util.ImageCache;
import com.brasanix.gallery.android.util.MCGalleryFaceUtil;
import com.brasanix.gallery.android.util.MCGalleryResource;
import com.brasanix.gallery.android.util.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 回复通知适配器
 */
public class PostsNoticeAdapter extends BaseAdapter implements
		MCConstant {
	/**
	 * Starts the detail activity, and setCommentContent casts it to Activity, so an Activity must
	 * be passed in.
	 */
	private Context context;
	private MCGalleryResource galleryResource;
	
	private List<PostsNoticeModel> postsNoticeModels;
	private LayoutInflater inflater;
	private Handler myHandler;
	private PostsNoticeDelegate postsNoticeDelegate;
	
	private MCAdHelper mcAdHelper;
	
	private String appKey;
	
	/**
	 * Given to the ad helper together with each notice's own page number.
	 */
	private int pageSize;
	/**
	 * Maps integer keys to ad lists and is passed unchanged to the ad helper; it stays null until
	 * setAdHashMap is called.
	 */
	private HashMap<Integer,List<AdModel>> adHashMap;
	
	
	public PostsNoticeAdapter(Context context,List<PostsNoticeModel> postsNoticeModels,
			MCGalleryResource galleryResource,Handler myHandler,PostsNoticeDelegate postsNoticeDelegate,
			MCAdHelper mcAdHelper,LayoutInflater inflater,int pageSize) {
		this.context = context;
		this.inflater = inflater;
		this.postsNoticeModels = postsNoticeModels;
		this.galleryResource = galleryResource;
		this.myHandler = myHandler;
		this.postsNoticeDelegate = postsNoticeDelegate;
		this.mcAdHelper = mcAdHelper;
		this.pageSize = pageSize;
		// The forum key is read once, at construction, and reused for every row's ad call.
		appKey = new GalleryAdServiceImpl(context).getForumKey();
	}
	@Override
	public int getCount() {
		return postsNoticeModels.size();
	}

	@Override
	public Object getItem(int position) {
		return postsNoticeModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PostsNoticeModel postsNoticeModel = postsNoticeModels.get(position);
		PostsNoticeHolder holder;
		// A new row is inflated with no parent, and its views are bound into a fresh holder that
		// is stored as the view's tag.
		if(convertView == null) {
			convertView = inflater.inflate(galleryResource.getLayoutId(
					"mc_gallery_user_posts_notice_item"),null);
			holder = new PostsNoticeHolder();
			initCommentsListAdapter(convertView,holder);
			convertView.setTag(holder);
		}else {
			// A recycled view whose tag is not a PostsNoticeHolder throws here, and the catch
			// inflates a fresh row in its place. A valid holder still has its views looked up
			// again.
			try {
				holder = (PostsNoticeHolder)convertView.getTag();
				initCommentsListAdapter(convertView,holder);
			}catch(ClassCastException e) {
				convertView = inflater.inflate(galleryResource.getLayoutId(
						"mc_gallery_user_posts_notice_item"),null);
				holder = new PostsNoticeHolder();
				initCommentsListAdapter(convertView,holder);
				convertView.setTag(holder);
			}
		}
		
		// Rows are recycled, so every field must be set again for this position. Otherwise a row
		// would keep the previous notice's text, badges and listeners.
		initCommentsSections(holder,postsNoticeModel,position);
		// A new listener is set on each bind, so a click uses this position's notice. The detail
		// screen gets a one-item list holding only the board and topic ids, opened at index 0.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<GalleryModel> galleryModels = new ArrayList<GalleryModel>();
				GalleryModel galleryModel = new GalleryModel();
				galleryModel.setBoardId(postsNoticeModel.getBoardId());
				galleryModel.setTopicId(postsNoticeModel.getTopicId());
				galleryModels.add(galleryModel);
				Intent intent = new Intent(context,ImageInfoActivity.class);
				intent.putExtra("isPostsNoticeActivity", true);
				intent.putExtra("position",0);
				intent.putExtra("galleryModels",galleryModels);
				context.startActivity(intent);
			}
		});
		
		
		// Besides the ad map, the full list, the position, the page and the page size, the helper
		// gets a callback. The callback returns only the notices on this notice's page.
		MCAdExhibitionHelper.setAdapterHolder(getAdHashMap(), getPostsNoticeModels(), mcAdHelper, holder.getAdViewHeaderBox(), 
				holder.getAdViewBox(),"my", MY_POSTS_NOTICE_POSITION, inflater, position, postsNoticeModel.getPage(), pageSize,new MCAdGetDataDelegate() {
					@Override
					public List getCurrentPageContentList() {
						return getPostsNoticeList(postsNoticeModel);
					}
				}, appKey);
		
		return convertView;
	}

	/**
	 * 初始化帖子回复板块控件
	 * @param convertView
	 * @param holder
	 */
	private void initCommentsListAdapter(View convertView, PostsNoticeHolder holder) {
		// Every view id is resolved at runtime from its resource name through galleryResource.
		holder.setTitleText((MCTextView) convertView.findViewById(galleryResource
				.getViewId("mc_gallery_title_text")));
		holder.setReplyStatusText((MCTextView)convertView.findViewById(galleryResource.getViewId(
				"mc_gallery_reply_status_text")));
		holder.setNickNameText((MCTextView)convertView.findViewById(galleryResource.getViewId(
				"mc_gallery_nick_name_text")));
		holder.setDateText((MCTextView) convertView.findViewById(galleryResource
				.getViewId("mc_gallery_date_text")));
		holder.setCommentContentBox((LinearLayout)convertView.findViewById(galleryResource
				.getViewId("mc_gallery_content_layout")));
		holder.setQuoteContextText((MCTextView)convertView.findViewById(galleryResource
				.getViewId("mc_gallery_quote_content_text")));
		holder.setReplyBtn((Button)convertView.findViewById(galleryResource.getViewId(
				"mc_gallery_reply_btn")));
		holder.setLookSourceBtn((Button)convertView.findViewById(galleryResource.getViewId(
				"mc_gallery_look_source_btn")));
		holder.setNewImg((ImageView)convertView.findViewById(galleryResource.getViewId(
				"mc_gallery_new_img")));
		
		holder.setAdViewBox((RelativeLayout)convertView.findViewById(galleryResource.getViewId(
				"mc_ad_box")));
		holder.setAdViewHeaderBox((RelativeLayout)convertView.findViewById(galleryResource.getViewId(
				"mc_ad_header_box")));
	}
	

	
	/**
	 * 回复通知板块控件的值
	 * @param holder
	 * @param postsNoticeModel
	 * @param position
	 */
	private void initCommentsSections(PostsNoticeHolder holder, final PostsNoticeModel postsNoticeModel, int position) {
		holder.getTitleText().setText(postsNoticeModel.getTopicSubject());
		holder.getNickNameText().setText(postsNoticeModel.getReplyNickName());
		
		// The label depends on whether there is quoted text. With an empty quote, the text becomes
		// the formatted time, a tab and the comment-to-picture label. With a quote, the
		// reply-to-reply label is used instead. getQuoteContent must not be null, because equals
		// is called on it.
		String content = DateUtil.getFormatTime(postsNoticeModel.getRepliedDate());
		if(postsNoticeModel.getQuoteContent().equals("")) {
			content += ("\t" + getStringByName("mc_gallery_posts_notice_comment_to_pic"));
		}else {
			content += ("\t" + getStringByName("mc_gallery_posts_notice_reply_to_reply"));
		}
		holder.getDateText().setText(content);
		// An isRead of 0 shows the new badge and hides the status text. Any other value does the
		// opposite, so a row shows only one of the two.
		if(postsNoticeModel.getIsRead() == 0) {
			holder.getNewImg().setVisibility(View.VISIBLE);
			holder.getReplyStatusText().setVisibility(View.GONE);
		}else {
			holder.getNewImg().setVisibility(View.GONE);
			holder.getReplyStatusText().setVisibility(View.VISIBLE);
		}
		
		// The status text is set even while hidden, so it is already correct once the notice is
		// read.
		if(postsNoticeModel.getIsReply() == 0) {
			holder.getReplyStatusText().setText(getStringByName("mc_gallery_posts_notice_wait_reply"));
		}else {
			holder.getReplyStatusText().setText(getStringByName("mc_gallery_posts_notice_reply_already"));
		}
		
		// A null list builds no content; the reused row's old content is cleared.
		if(postsNoticeModel.getReplyContentList() != null) {
			setCommentContent(holder,postsNoticeModel.getReplyContentList());
		}else {
			holder.getCommentContentBox().removeAllViews();
		}
		
		
		// The quote's visibility is set in both branches so a recycled row does not keep a quote
		// from another notice. The face util then processes the quote text a second time after
		// setText.
		if(!postsNoticeModel.getQuoteContent().equals("")) {
			holder.getQuoteContextText().setVisibility(View.VISIBLE);
			String quoteContent = postsNoticeModel.getQuoteContent();
			holder.getQuoteContextText().setText(quoteContent);
			MCGalleryFaceUtil.setStrToFace(holder.getQuoteContextText(), quoteContent, context);
		}else {
			holder.getQuoteContextText().setVisibility(View.GONE);
		}
		
		// Like the row click, this is set again on each bind so the delegate gets this notice's
		// ids.
		holder.getReplyBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postsNoticeDelegate.replyOnClick(postsNoticeModel.getBoardId(),postsNoticeModel.getTopicId(),postsNoticeModel.getReplyPostId());
			}
		});
		
	}
	
	/**
	 * 设置回复内容（文字含表情、图片）
	 * @param holder
	 * @param topicContentModels
	 */
	private void setCommentContent(PostsNoticeHolder holder, List<TopicContentModel> topicContentModels) {
		// Text parts fill the row's width, while image parts wrap to their drawable's size.
		LinearLayout.LayoutParams lpsTv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lpsImg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Old parts are removed first because the container may come from a recycled row.
		holder.getCommentContentBox().removeAllViews();
		
		for(int i = 0;i < topicContentModels.size();i++) {
			TopicContentModel topicContentModel = topicContentModels.get(i);
			// A type of 0 means the part is text. Any other type is treated as an image, and
			// getInfor holds its URL.
			if(topicContentModel.getType() == 0) {
				MCTextView mcTextView = new MCTextView(context);
				mcTextView.setText(topicContentModel.getInfor());
				mcTextView.setTextColor(context.getResources().getColor(galleryResource
						.getColorId("mc_gallery_text_apparent_color")));
				// The dimension is read in pixels and divided by display density before
				// setTextSize. For example, 24 px at density 2.0 gives a size of 12.
				mcTextView.setTextSize(context.getResources().getDimension(galleryResource.
						getDimenId("mc_gallery_comment_content_size"))/PhoneUtil.getDisplayDensity((Activity)context));
				MCGalleryFaceUtil.setStrToFace(mcTextView, topicContentModel.getInfor(), context);
				holder.getCommentContentBox().addView(mcTextView,lpsTv);
			}else {
				ImageView img = new ImageView(context);
				// The empty ImageView goes into the layout at once, so parts keep their order
				// while the image loads. The URL is first passed through formatUrl with
				// "original".
				holder.getCommentContentBox().addView(img,lpsImg);
				loadImageByUrl(img, ImageCache.formatUrl(topicContentModel.getInfor(), "original"));
			}
		}
	}
	
	/**
	 * 异步下载图片
	 * @param img
	 * @param url
	 */
	private void loadImageByUrl(final ImageView img, String url) {
		ImageCache.getInstance(context).loadAsync(url, new ImageCache.ImageCallback() {
			@Override
			public void onImageLoaded(final Drawable image, String url) {
				// The drawable is posted through myHandler, so setImageDrawable runs on the
				// handler's thread and not inside the cache callback.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						if(img != null) {
							img.setImageDrawable(image);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Looks up a string resource id by name, then reads the string from the context.
	 */
	private String getStringByName(String strName) {
		return context.getString(galleryResource.getStringId(strName));
	}

	public List<PostsNoticeModel> getPostsNoticeModels() {
		return postsNoticeModels;
	}

	public void setPostsNoticeModels(List<PostsNoticeModel> postsNoticeModels) {
		this.postsNoticeModels = postsNoticeModels;
	}

	public HashMap<Integer,List<AdModel>> getAdHashMap() {
		return adHashMap;
	}



	public void setAdHashMap(HashMap<Integer,List<AdModel>> adHashMap) {
		this.adHashMap = adHashMap;
	}



	/**
	 * Keeps only the notices whose page equals the given notice's page, in list order. For
	 * example, with pages [1, 1, 2] and a notice on page 2, the result holds only the third
	 * notice.
	 */
	private List<PostsNoticeModel> getPostsNoticeList(PostsNoticeModel postsNoticeModel) {
		List<PostsNoticeModel> postsNoticeList = new ArrayList<PostsNoticeModel>();
		int size = getPostsNoticeModels().size();
		for(int i = 0;i < size;i ++) {
			if(getPostsNoticeModels().get(i).getPage() == postsNoticeModel.getPage()) {
				postsNoticeList.add(getPostsNoticeModels().get(i));
			}
		}
		return postsNoticeList;
	}
}
