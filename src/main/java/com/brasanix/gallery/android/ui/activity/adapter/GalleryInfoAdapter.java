/*
 * Binds a list of GalleryModel items to list rows showing title, user name, a thumbnail and two ad
 * boxes, and opens ImageInfoActivity with the whole list and the tapped position when a row is
 * clicked. Thumbnails load asynchronously through ImageCache at a "100x100" formatted URL, and the
 * result is applied on the handler's thread only if the row still waits for that URL. When the
 * host activity is a MyLoveActivity, MyCommentActivity or MyUploadActivity, each bind also passes
 * the ad map, the list, the item's page and pageSize to MCAdExhibitionHelper, with a delegate that
 * returns the items of that same page. getAdHashMap returns null until setAdHashMap is called.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.service.impl.GalleryAdServiceImpl;
import com.brasanix.gallery.android.ui.activity.ImageInfoActivity;
import com.brasanix.gallery.android.ui.activity.MyCommentActivity;
import com.brasanix.gallery.android.ui.activity.MyLoveActivity;
import com.brasanix.gallery.android.ui.activity.MyUploadActivity;
import com.brasanix.gallery.android.ui.activity.adapter.holder.GalleryInfoHolder;
import com.brasanix.gallery.android.util.ImageCache;
import com.brasanix.gallery.android.util.MCGalleryResource;
import com.brasanix.gallery.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryInfoAdapter extends BaseAdapter implements MCConstant{

    private Context context;
    private List<GalleryModel> galleryModels;
    private String appKey;
    private Handler handler;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Ad lists keyed by Integer, handed unchanged to MCAdExhibitionHelper on every bind; it is
     * only assigned through setAdHashMap.
     */
    private HashMap<Integer, List<AdModel>> adHashMap;
    private MCGalleryResource galleryResource;
    private MCAdHelper mcAdHelper;
    /**
     * Page size passed with each item's page number to the ad helper for every row.
     */
    private int pageSize;

    public GalleryInfoAdapter(Context context,
                              List<GalleryModel> galleryModels, MCGalleryResource galleryResource, Handler handler, Activity activity, MCAdHelper mcAdHelper, LayoutInflater inflater, int pageSize) {
        this.inflater = inflater;
        this.context = context;
        this.galleryModels = galleryModels;
        this.handler = handler;
        this.galleryResource = galleryResource;
        this.activity = activity;
        this.mcAdHelper = mcAdHelper;
        this.pageSize = pageSize;
        // The key is read once here from GalleryAdServiceImpl.getForumKey and then reused for the
        // ad setup of every row.
        appKey = new GalleryAdServiceImpl(context).getForumKey();
    }
    

    public HashMap<Integer, List<AdModel>> getAdHashMap() {
        return adHashMap;
    }

    public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
        this.adHashMap = adHashMap;
    }
    

    public List<GalleryModel> getGalleryModels() {
        return galleryModels;
    }


    public void setGalleryModels(List<GalleryModel> galleryModels) {
        // Replaces the backing list by reference; getCount, getItem, getView and the click handler
        // all read whichever list is current.
        this.galleryModels = galleryModels;
    }


    public int getCount() {
        // The list must be non-null, since its size is read directly.
        return galleryModels.size();
    }

    public Object getItem(int position) {
        return getGalleryModels().get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        GalleryInfoHolder holder = null;
        final GalleryModel galleryModel = galleryModels.get(position);

        // Both branches run initGalleryInfoAdapter, so the holder's view references are looked up
        // again from the row on every bind, not only when the row is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(galleryResource.getLayoutId("mc_gallery_mine_image_item"), null);
            holder = new GalleryInfoHolder();
            initGalleryInfoAdapter(convertView,holder);
            convertView.setTag(holder);
        } else {
            try {
                holder = (GalleryInfoHolder) convertView.getTag();
                initGalleryInfoAdapter(convertView,holder);
            } catch (ClassCastException e) {
                convertView = inflater.inflate(galleryResource.getLayoutId("mc_gallery_mine_image_item"), null);
                holder = new GalleryInfoHolder();
                initGalleryInfoAdapter(convertView,holder);
                convertView.setTag(holder);
            }
        }
        // The listener is set on every bind so the captured position and list match the item now
        // shown in a recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageInfoActivity.class);
                intent.putExtra("position", position);
                if (activity instanceof MyCommentActivity) {
                    MCLogUtil.e("GalleryInfoAdapter","true");
                }
                // The list is cast to ArrayList for the extra, so at click time galleryModels must
                // actually be an ArrayList or the cast throws ClassCastException.
                intent.putExtra("galleryModels", (ArrayList<GalleryModel>) galleryModels);
                intent.putExtra("isBaseMyActivity", true);
                context.startActivity(intent);
            }
        });
        initGalleryInfoSections(holder,galleryModel,position);

        // Only these three host types get ad handling; for any other activity the ad boxes in the
        // row are left untouched.
        if (activity instanceof MyLoveActivity) {
            // Each branch differs only in the position constant from MCConstant; "my" and the
            // other arguments are the same in all three.
            MCAdExhibitionHelper.setAdapterHolder(getAdHashMap(), getGalleryModels(), mcAdHelper, holder.getAdViewHeaderBox(), holder.getAdViewBox(), "my", MY_LOVE_POSITION, inflater, position, galleryModel.getPage(), pageSize, new MCAdGetDataDelegate() {

                @Override
                public List getCurrentPageContentList() {
                    // The helper asks for the current page's items lazily; the delegate filters
                    // the whole list by this row's page.
                    return getGalleryList(galleryModel);
                }
            }, appKey);
        } else if (activity instanceof MyCommentActivity) {
            MCAdExhibitionHelper.setAdapterHolder(getAdHashMap(), getGalleryModels(), mcAdHelper, holder.getAdViewHeaderBox(), holder.getAdViewBox(), "my", MY_COMMENT_POSITION, inflater, position, galleryModel.getPage(), pageSize, new MCAdGetDataDelegate() {

                @Override
                public List getCurrentPageContentList() {
                    return getGalleryList(galleryModel);
                }
            }, appKey);
        } else if (activity instanceof MyUploadActivity) {
            MCAdExhibitionHelper.setAdapterHolder(getAdHashMap(), getGalleryModels(), mcAdHelper, holder.getAdViewHeaderBox(), holder.getAdViewBox(), "my", MY_UPLOAD_POSITION, inflater, position, galleryModel.getPage(), pageSize, new MCAdGetDataDelegate() {

                @Override
                public List getCurrentPageContentList() {
                    return getGalleryList(galleryModel);
                }
            }, appKey);
        }

        return convertView;
    }
    
    /**
     * Fills the holder with the row's title, nickname and thumbnail views and the two ad
     * containers, each found by resource name through galleryResource.
     */
    private void initGalleryInfoAdapter(View convertView, GalleryInfoHolder holder) {

        holder.setTitle((TextView)convertView.findViewById(galleryResource.getViewId("mc_gallery_mine_title_text")));
        holder.setUserName((TextView)convertView.findViewById(galleryResource.getViewId("mc_gallery_mine_nickname_text")));
        holder.setImage((ImageView)convertView.findViewById(galleryResource.getViewId("mc_gallery_mine_thumbnail_img")));
        holder.setAdViewBox((RelativeLayout) convertView.findViewById(galleryResource.getViewId("mc_ad_box")));
        holder.setAdViewHeaderBox((RelativeLayout) convertView.findViewById(galleryResource.getViewId("mc_ad_header_box")));
    }


    private void initGalleryInfoSections(final GalleryInfoHolder holder,GalleryModel galleryModel,int position) {
        // Text fields are set synchronously, so they are correct as soon as getView returns,
        // unlike the thumbnail.
        holder.getTitle().setText(galleryModel.getTitle());
        MCLogUtil.e("", "userNickname=" + galleryModel.getUserName());
        holder.getUserName().setText(galleryModel.getUserName());
        // Clearing first keeps a recycled row from showing the previous item's thumbnail while the
        // new one loads. The tag names the thumbnail this row now waits for.
        holder.getImage().setBackgroundDrawable(null);
        holder.getImage().setTag(ImageCache.formatUrl(galleryModel.getUrl(), "100x100"));

        // The URL is formatted the same way as for the tag above, so a callback for this request
        // can match the tag by equals.
        ImageCache.getInstance(context).
                loadAsync(ImageCache.formatUrl(galleryModel.getUrl(), "100x100"),
                        new ImageCache.ImageCallback() {
                            public void onImageLoaded(
                                    final Drawable image,
                                    final String url) {

                                // The callback may come from the loader's thread, so the view
                                // change is posted through the handler. A null image, or one for
                                // a thumbnail the reused row no longer shows, leaves it in place.
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (image != null && url.equals(holder.getImage().getTag())) {
                                            holder.getImage().setBackgroundDrawable(image);
                                        }
                                    }
                                });
                            }
                        });
    }
    /**
     * Scans the whole list in order and copies every item whose getPage() compares equal by == to
     * the given item's page, keeping the list order. Example: pages 1, 1, 2 with an item from page
     * 1 gives a new list of the first two items; the current list is not modified.
     */
    private List<GalleryModel> getGalleryList(GalleryModel topicModel){
        List<GalleryModel> topicList = new ArrayList<GalleryModel>();
        int size = getGalleryModels().size();
        for (int i = 0; i < size; i++) {
            if (getGalleryModels().get(i).getPage() == topicModel.getPage())
                topicList.add(getGalleryModels().get(i));
        }
        return topicList;
    }
}
