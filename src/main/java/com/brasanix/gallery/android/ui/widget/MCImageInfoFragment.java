/*
 * Shows one page of the image pager: either an ad box or a zoomable image that is downloaded in
 * the background. The host activity must implement MCImageInfoFragmentListener, and the creator
 * must supply galleryModel and set the handler, url and delegate before the page loads or is
 * tapped. onCreateView picks the layout from galleryModel.isAd(). In image mode, onActivityCreated
 * or loadImgByUrl fetches a resized bitmap and posts the result to the handler, which shows it or
 * marks an error. The bitmap that is shown is recycled in onDestroyView.
 */
package com.brasanix.gallery.android.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.model.ImageInfoModel;
import com.brasanix.gallery.android.service.impl.GalleryAdServiceImpl;
import com.brasanix.gallery.android.service.impl.GalleryServiceImpl;
import com.brasanix.gallery.android.ui.delegate.ImageInfoDelegate;
import com.brasanix.gallery.android.util.ImageCache;
import com.brasanix.gallery.android.util.MCBitmapImageCache;
import com.brasanix.gallery.android.util.MCGalleryResource;
import com.brasanix.gallery.android.util.PhoneUtil;

/**
 * 图片片段.
 */
public class MCImageInfoFragment extends Fragment implements MCConstant, MCPointImageView.MCPointImageViewListener {
	/**
	 * 图片地址.
	 */
    private String url = null;
	/**
	 * 图片展示框.
	 */
    private MCImgBox imgBox;
    /**
     * 图片显示控件.
     */
    private MCPointImageView previewImg;
    /**
     * 显示错误提示控件.
     */
    private ImageView errorImg;
    /**
     * 进度条.
     */
    private MCProgressBar progressBar;
    /**
     * Holds the bitmap currently shown, so that onDestroyView can release it; it stays null in ad
     * mode or until a load succeeds while the page is visible.
     */
    private Bitmap bitmapTemp;
    /**
     * Must be set before a load completes, because every load callback posts its UI work through
     * this handler.
     */
    private Handler handler;
    
	/**
	 * 图片展示框比例(高/宽).
	 */
    private float ratio;
    /**
     * The screen size is read once in onCreate and is used only by setImgBoxRatio.
     */
    private int screenWidth;
    private int screenHeight;
	private String appKey;
    private ImageInfoDelegate imageInfoDelegate;
    private ImageInfoModel imageInfoModel = null;
    private MCGalleryResource galleryResource;
    private MCImageInfoFragmentListener imageInfoFragmentListener;
    private String TAG = "MCImageInfoFragment";
    private String tag = "MCImageInfoFragment";
    private MCFallWallFragment fallWallFragment;
    private MCAdHelper mcAdHelper;
    private GalleryModel galleryModel;
    
	/**
	 * galleryModel decides between ad and image mode and must not be null; fallWallFragment and
	 * mcAdHelper are used only to fill the ad box.
	 */
	public MCImageInfoFragment(MCFallWallFragment fallWallFragment,MCAdHelper mcAdHelper,GalleryModel galleryModel) {
        this.fallWallFragment = fallWallFragment;
        this.mcAdHelper = mcAdHelper;
        this.galleryModel = galleryModel;

	}
	
    public MCImgBox getImgBox() {
        return imgBox;
    }

    public void setImgBox(MCImgBox imgBox) {
        this.imgBox = imgBox;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails unless the host activity implements MCImageInfoFragmentListener, which
        // supplies the ViewPager used by the zoomable image.
        imageInfoFragmentListener = (MCImageInfoFragmentListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GalleryServiceImpl(getActivity());
        galleryResource = MCGalleryResource.getInstance(getActivity());
        screenWidth = PhoneUtil.getDisplayWidth(getActivity());
        screenHeight = PhoneUtil.getDisplayHeight(getActivity());
        // The forum key is passed to the ad box as the app key.
        appKey = new GalleryAdServiceImpl(getActivity()).getForumKey();

        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View rootView;
        
        // Image mode inflates the image layout and adds a zoomable view that fills its root; ad
        // mode inflates the ad layout and leaves the image views null.
        if(!galleryModel.isAd()){
      
	        rootView = inflater.inflate(galleryResource.getLayoutId("mc_gallery_widget_image"), null);
	        RelativeLayout imgRootBox = (RelativeLayout) rootView.findViewById(galleryResource.getViewId("mc_gallery_image_root_layout"));
	        progressBar = (MCProgressBar) rootView.findViewById(galleryResource.getViewId("mc_gallery_progress_bar"));
	        errorImg = (ImageView) rootView.findViewById(galleryResource.getViewId("mc_gallery_error_img"));
	        previewImg = new MCPointImageView(getActivity());
	        // The image view is given the pager, and this fragment is registered as its listener,
	        // so single taps reach onSingleClick.
	        previewImg.setViewPager(imageInfoFragmentListener.getViewPager());
	        previewImg.setOnViewListener(this);  
	        imgRootBox.addView(previewImg, new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        }else{
        	View view = inflater.inflate(galleryResource.getLayoutId("mc_gallery_ad_image"), container, false);
        	
			RelativeLayout adBox = (RelativeLayout)view.findViewById(galleryResource.getViewId("mc_ad_box"));
			
			// Fills the ad box for this model's ad position and page under the "detail" placement,
			// using the ad map kept by the waterfall fragment.
			MCAdExhibitionHelper.setAdViewBox(adBox, galleryModel.getAdPosition(), inflater, 
					fallWallFragment.getAdHashMap(), "detail", mcAdHelper,  
					galleryModel.getPage(), appKey);
			
			rootView = view;

 
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!galleryModel.isAd()){
        // If no url was set by this point nothing loads here; loadImgByUrl can start a load later.
        if (url != null) {
            String realUrl = ImageCache.formatUrl(url, "640x480");
            progressBar.show();
            MCBitmapImageCache.getInstance(getActivity(), TAG).loadAsync(realUrl,
                    new MCBitmapImageCache.BitmapImageCallback() {
                        @Override
                        public void onImageLoaded(final Bitmap image, String url) {
                            // The cache callback may come off the UI thread, so view changes are
                            // posted through the handler.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progressBar.hide();
                                    // A null or already recycled bitmap shows the error image and
                                    // stops, leaving the preview as it was.
                                    if (image == null ||  image.isRecycled()) {
                                        errorImg.setVisibility(View.VISIBLE);
                                        return;
                                    } else {
                                        errorImg.setVisibility(View.GONE);
                                    }

                                    // A page that is no longer visible recycles the bitmap at once
                                    // instead of keeping it, so only bitmaps that are shown are
                                    // held in bitmapTemp.
                                    if (isVisible()) {
                                        previewImg.setImageBitmap(image);
                                        bitmapTemp = image;
                                    } else {
                                        image.recycle();
                                    }
                                }
                            });
                        }
                    });
        }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycling here ties the bitmap's life to this page's view; in ad mode bitmapTemp stays
        // null, so the image view, which is null there, is not touched.
        recyleBitmap();
    }

    /**
     * Fits a box of the given height-to-width ratio to the screen. With a 720 by 1280 screen, a
     * ratio of 2.0 gives 1440, which is taller than 1280, so the box becomes 360 by 1280. A ratio
     * of 0.75 gives 540, so the box becomes 720 by 540. imgBox must already have RelativeLayout
     * params.
     */
    private void setImgBoxRatio(float ratio) {
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) imgBox.getLayoutParams();
        if ((int) (screenWidth * ratio) > screenHeight) {
            lps.width = (int) (screenWidth / ratio);
            lps.height = screenHeight;
        } else {
            lps.width = screenWidth;
            lps.height = (int) (screenWidth * ratio);
        }
        imgBox.setLayoutParams(lps);
    }

    /**
     * Same load and display path as onActivityCreated, for a url given later; it needs the views
     * from onCreateView and a handler, so it only works in image mode.
     */
    public void loadImgByUrl(String url) {

        String realUrl = ImageCache.formatUrl(url, "640x480");
        progressBar.show();
        MCBitmapImageCache.getInstance(getActivity(), TAG).loadAsync(realUrl,
                new MCBitmapImageCache.BitmapImageCallback() {
                    @Override
                    public void onImageLoaded(final Bitmap image, String url) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                progressBar.hide();
                                if (image == null ||  image.isRecycled()) {
                                    errorImg.setVisibility(View.VISIBLE);
                                    return;
                                } else {
                                    errorImg.setVisibility(View.GONE);
                                }

                                if (isVisible()) {
                                    previewImg.setImageBitmap(image);
                                    bitmapTemp = image;
                                } else {
                                    image.recycle();
                                }
                            }
                        });
                    }
                });
    }

    private void recyleBitmap() {
        if (bitmapTemp != null && !bitmapTemp.isRecycled()) {
            // The bitmap is detached from the view before recycling, so the view never draws a
            // recycled bitmap.
            previewImg.setImageBitmap(null);
            bitmapTemp.recycle();
            bitmapTemp = null;
        }
    }

	public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public ImageInfoDelegate getImageInfoDelegate() {
		return imageInfoDelegate;
	}

	public void setImageInfoDelegate(ImageInfoDelegate imageInfoDelegate) {
		this.imageInfoDelegate = imageInfoDelegate;
	}	
	
	public ImageInfoModel getImageInfoModel() {
		return imageInfoModel;
	}

	public void setImageInfoModel(ImageInfoModel imageInfoModel) {
		this.imageInfoModel = imageInfoModel;
	}
    
    /**
     * 图片片段宿主接口, 获取 ViewPager.
     */
	public interface MCImageInfoFragmentListener {

        /**
         * Returns the pager that the zoomable image works with; the host activity supplies it.
         */
        public MCViewPager getViewPager();

    }

	@Override
	public void onSingleClick(View view) {
		// The delegate must be set before a tap, and it receives the page's unformatted url.
		imageInfoDelegate.imgClick(url);
	}

	public GalleryModel getGalleryModel() {
		return galleryModel;
	}

	public void setGalleryModel(GalleryModel galleryModel) {
		this.galleryModel = galleryModel;
	}
}
