/*
 * Shows a picture's comment list, one row per ReplyModel, with ad slots placed among the rows.
 * Each bind first fills the row's text fields: nickname, formatted date, floor number, optional
 * quote, a body built from text and image parts, avatar and reply button. It then passes the row's
 * ad boxes to MCAdExhibitionHelper along with the ad map, the row position, the reply's page and
 * the page size. A delegate lets that helper fetch all replies on the same page. Images load
 * asynchronously through ImageCache and are applied via myHandler. Each image view is tagged with
 * its url, so a recycled row only accepts images for the url it now shows.
 */
package com.brasanix.gallery.android.ui.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.model.ReplyModel;
import com.brasanix.gallery.android.model.TopicContentModel;
import com.brasanix.gallery.android.service.impl.GalleryAdServiceImpl;
import com.brasanix.gallery.android.ui.activity.adapter.holder.CommentHolder;
import com.brasanix.gallery.android.ui.delegate.ReplyCommentDelegate;
import com.brasanix.gallery.android.ui.widget.MCTextView;
import com.brasanix.gallery.android.util.DateUtil;
import com.brasanix.gallery.android.util.ImageCache;
import com.brasanix.gallery.android.util.MCColorUtil;
import com.brasanix.gallery.android.util.MCGalleryFaceUtil;
import com.brasanix.gallery.android.util.MCGalleryResource;
import com.brasanix.gallery.android.util.MCStringBundleUtil;
import com.brasanix.gallery.android.util.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评论列表
 */
public class CommentAdapter extends BaseAdapter implements MCConstant {

    /**
     * Passed through to MCAdExhibitionHelper on every bind; this adapter makes no calls on it
     * itself.
     */
    private MCAdHelper mcAdHelper;
    /**
     * Sent to the ad helper together with each reply's page, so it can place ads within a page of
     * comments.
     */
    private int pageSize;
    private List<ReplyModel> replyModels;
    private MCGalleryResource galleryResource;
    private ReplyCommentDelegate replyCommentDelegate;
    private Handler myHandler;
    /**
     * Stays null until setAdHashMap is called; getView passes whatever it holds at that moment to
     * the ad helper.
     */
    private HashMap<Integer, List<AdModel>> adHashMap;

    private LayoutInflater inflater;
    private Context context;

    /**
     * Read once in the constructor and then passed unchanged to the ad helper on every bind.
     */
    private String appKey;

    /**
     * The inflater is supplied by the caller rather than created from context. The context must be
     * an Activity, because text sizing casts it to Activity.
     */
    public CommentAdapter(Context context, List<ReplyModel> replyModels,
            MCGalleryResource galleryResource, Handler myHandler, ReplyCommentDelegate replyCommentDelegate, 
            MCAdHelper mcAdHelper, int pageSize, LayoutInflater inflater) {
        super();
        this.context = context;
        this.inflater = inflater;
        this.mcAdHelper = mcAdHelper;
        this.pageSize = pageSize;
        this.replyModels = replyModels;
        this.galleryResource = galleryResource;
        this.myHandler = myHandler;
        this.replyCommentDelegate = replyCommentDelegate;

        appKey = new GalleryAdServiceImpl(context).getForumKey();

    }

    public HashMap<Integer, List<AdModel>> getAdHashMap() {
        return adHashMap;
    }

    public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
        this.adHashMap = adHashMap;
    }

    public int getCount() {
        return replyModels.size();
    }

    public Object getItem(int position) {
        return replyModels.get(position);
    }

    /**
     * The id is the index, so it follows the list order rather than the reply.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binding order matters: the text fields and body are filled first, then the ad boxes are
     * handled for this position and page, then a click handler is attached to the row.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ReplyModel replyModel = replyModels.get(position);
        CommentHolder holder = null;

        if (convertView == null) {

            convertView = inflater.inflate(
                    galleryResource.getLayoutId("mc_gallery_image_info_comment_item"), null);
            holder = new CommentHolder();
            initCommentsListAdapter(convertView, holder);
            convertView.setTag(holder);

        } else {
            // Recycled rows reuse their CommentHolder. The views are looked up again so the holder
            // always points into this row.
            try {

                holder = (CommentHolder) convertView.getTag();
                initCommentsListAdapter(convertView, holder);

            } catch (ClassCastException e) {

                // Reached when a recycled view's tag is not a CommentHolder; a new row and holder
                // replace it.
                convertView = inflater.inflate(
                        galleryResource.getLayoutId("mc_gallery_image_info_comment_item"), null);
                holder = new CommentHolder();
                initCommentsListAdapter(convertView, holder);
                convertView.setTag(holder);
            }

        }

        initCommentsSections(holder, replyModel, position);
        // The anonymous delegate is created per bind and captures this row's reply. The helper
        // therefore receives only the replies that share this reply's page.
        MCAdExhibitionHelper.setAdapterHolder(getAdHashMap(), 
                getList(), mcAdHelper, 
                holder.getAdViewHeaderBox(), holder.getAdViewBox(), "my",
                PIC_COMMENT_POSITION, 
                inflater, position, 
                replyModel.getPage(), pageSize,
                new MCAdGetDataDelegate() {

            public List getCurrentPageContentList() {
                return getCommentList(replyModel);
            }
        }, appKey);

        // Consumes clicks on the item itself
        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            }
        });

        return convertView;
    }

    private void initCommentsListAdapter(View convertView, CommentHolder holder) {

        holder.setHeadImg((ImageView) convertView.findViewById(galleryResource
                .getViewId("mc_gallery_comment_head_img")));
        holder.setUsernameText((MCTextView) convertView.findViewById(galleryResource
                .getViewId("mc_gallery_comment_username_text")));
        holder.setDateText((MCTextView) convertView.findViewById(galleryResource
                .getViewId("mc_gallery_comment_date_text")));
        holder.setFloorText((MCTextView) convertView.findViewById(galleryResource
                .getViewId("mc_gallery_comment_floor_text")));
        holder.setQuoteContextText((MCTextView) convertView.findViewById(galleryResource
                .getViewId("mc_gallery_quote_content_text")));
        holder.setCommentContentBox((LinearLayout) convertView.findViewById(galleryResource
                .getViewId("mc_gallery_comment_content_layout")));
        holder.setReplyBtn((ImageButton) convertView
                .findViewById(galleryResource.getViewId("mc_gallery_reply_btn")));

        holder.setAdViewBox((RelativeLayout) convertView.findViewById(galleryResource
                .getViewId("mc_ad_box")));
        holder.setAdViewHeaderBox((RelativeLayout) convertView.findViewById(galleryResource
                .getViewId("mc_ad_header_box")));

    }

    private void initCommentsSections(CommentHolder holder, final ReplyModel replyModel,
            final int position) {

        holder.getUsernameText().setText(replyModel.getUserNickName());
        holder.getDateText().setText(DateUtil.getFormatTime(replyModel.getPostsDate()));

        // Floors count down from the list size. With 10 replies, position 0 shows floor 10 and
        // position 9 shows floor 1, so the first row carries the highest number.
        int floor = getList().size() - position;
        holder.getFloorText().setText(
                MCStringBundleUtil.resolveString(
                        galleryResource.getStringId("mc_gallery_posts_reply_lab"),
                        "" + floor, context));

        // Status 0 marks a deleted comment. It gets a placeholder text even without content. Any
        // other status needs a non-null content list before the body is built; without one the
        // reused row's old body is cleared.
        if (replyModel.getReplyContentList() != null || replyModel.getStatus() == 0) {
            setCommentContent(holder, replyModel);
        } else {
            holder.getCommentContentBox().removeAllViews();
        }

        // A quote is shown only for a reply that is flagged as quoting and is not deleted. Every
        // other row hides the quote view so a recycled row does not keep an old one.
        if (replyModel.isQuote() && replyModel.getStatus() != 0) {

            holder.getQuoteContextText().setVisibility(View.VISIBLE);

            // The colon is part of the name segment. Its length, for example 4 for "ann:", is the
            // split point passed to the two-color helper.
            String quoteUserName = replyModel.getQuoteUserName() + ":";
            String quoteContent = replyModel.getQuoteContent();
            holder.getQuoteContextText().setText(quoteUserName + quoteContent);
            MCColorUtil
                    .setTextViewPartByTwoColor(context,
                            holder.getQuoteContextText(), quoteUserName
                                    + quoteContent, quoteUserName.length(),
                            "mc_gallery_text_hight_color",
                            "mc_gallery_text_un_apparent_color");
            // The face conversion runs on the already colored text and is the last step applied to
            // the quote view.
            MCGalleryFaceUtil.setStrToFace(holder.getQuoteContextText(),
                    quoteUserName + quoteContent, context);
        } else {
            holder.getQuoteContextText().setVisibility(View.GONE);
        }

        // The default head image is set as the background. The loaded avatar is set later as the
        // image drawable on top of it; a reused row's old avatar is cleared first.
        holder.getHeadImg().setBackgroundDrawable(
                context.getResources().getDrawable(galleryResource.getDrawableId("head_img")));
        holder.getHeadImg().setImageDrawable(null);
        // The avatar url is formatted with the size string "100x100" before loading.
        loadImageByUrl(holder.getHeadImg(), ImageCache.formatUrl(replyModel.getIcon(), "100x100"));

        // A deleted reply cannot be answered, so its button is hidden; other rows get a listener
        // that reports the reply's post id.
        if (replyModel.getStatus() == 0) {
            holder.getReplyBtn().setVisibility(View.GONE);
        } else {
            holder.getReplyBtn().setVisibility(View.VISIBLE);
            holder.getReplyBtn().setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    replyCommentDelegate.replyOnClick(replyModel.getReplyPostsId());

                }
            });
        }
    }

    /**
     * Builds the body as a vertical run of views. Text parts fill the width, while images keep
     * their own size.
     */
    private void setCommentContent(CommentHolder holder, ReplyModel replyModel) {

        LinearLayout.LayoutParams lpsTv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams lpsImg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A recycled row still holds the previous reply's views, so the box is emptied before
        // anything is added.
        holder.getCommentContentBox().removeAllViews();

        if (replyModel.getStatus() == 0) {

            MCTextView mcTextView = new MCTextView(context);
            mcTextView.setText(context.getString(
                    galleryResource.getStringId("mc_gallery_comments_deleted_already")));
            mcTextView.setTextColor(context.getResources().getColor(
                    galleryResource.getColorId("mc_gallery_text_apparent_color")));
            // The dimension comes back in pixels and setTextSize takes scaled units, so it is
            // divided by density. For example, 24px at density 1.5 gives 16.
            mcTextView.setTextSize(context.getResources().getDimension(
                    galleryResource.getDimenId("mc_gallery_comment_content_size"))
                    / PhoneUtil.getDisplayDensity((Activity) context));
            holder.getCommentContentBox().addView(mcTextView, lpsTv);

        } else {
            List<TopicContentModel> topicContentModels = replyModel.getReplyContentList();

            // Parts are added in list order. Type 0 becomes a text view, and any other type is
            // treated as an image url.
            for (int i = 0; i < topicContentModels.size(); i++) {

                TopicContentModel topicContentModel = topicContentModels.get(i);
                if (topicContentModel.getType() == 0) {

                    MCTextView mcTextView = new MCTextView(context);
                    mcTextView.setText(topicContentModel.getInfor());
                    mcTextView.setTextColor(context.getResources().getColor(
                            galleryResource.getColorId("mc_gallery_text_apparent_color")));
                    mcTextView.setTextSize(context.getResources().getDimension(
                            galleryResource.getDimenId("mc_gallery_comment_content_size"))
                            / PhoneUtil.getDisplayDensity((Activity) context));

                    MCGalleryFaceUtil.setStrToFace(mcTextView, topicContentModel.getInfor(),
                            context);

                    holder.getCommentContentBox().addView(mcTextView, lpsTv);

                } else {

                    final ImageView img = new ImageView(context);
                    // The image view is added before loading starts, so its place in the body
                    // keeps the part order however late the image arrives.
                    holder.getCommentContentBox().addView(img, lpsImg);
                    loadImageByUrl(img, ImageCache.formatUrl(topicContentModel.getInfor(),
                            "original"));
                }

            }

        }

    }

    /**
     * The image callback posts through myHandler, so the drawable is applied on that handler's
     * thread, not the loader's. The view is tagged with its url, so a late load for a url that a
     * reused row no longer shows is dropped.
     */
    private void loadImageByUrl(final ImageView img, String url) {
        img.setTag(url);
        ImageCache.getInstance(context).loadAsync(url, new ImageCache.ImageCallback() {

            public void onImageLoaded(final Drawable image, final String url) {
                myHandler.post(new Runnable() {

                    public void run() {

                        if (img != null && url.equals(img.getTag())) {

                            img.setImageDrawable(image);
                        }

                    }
                });

            }
        });
    }

    /**
     * The live reply list; both floor numbering and page grouping read it at bind time.
     */
    public List<ReplyModel> getList() {
        return replyModels;
    }

    /**
     * Replaces the list without notifying the view, so the caller must call notifyDataSetChanged.
     * Floors shown are based on the new size only after a redraw.
     */
    public void setList(List<ReplyModel> list) {
        this.replyModels = list;
    }

    /**
     * Collects the replies sharing replyModel's page. For example, pages [1,1,2] with replyModel on
     * page 1 give the first two replies, in list order.
     */
    private List<ReplyModel> getCommentList(ReplyModel replyModel) {
        List<ReplyModel> pageReplies = new ArrayList<ReplyModel>();
        int size = getList().size();
        for (int i = 0; i < size; i++) {
            if (getList().get(i).getPage() == replyModel.getPage()) {
                pageReplies.add(getList().get(i));
            }
        }
        return pageReplies;
    }
}
