/*
 * Builds an image cell by stacking three children in a RelativeLayout: a cropped ImageView, a
 * centered progress indicator and an error overlay, added in that order so the overlay draws on
 * top. loadImageByUrl asks the bitmap cache for the url under this box's tag. On callback it posts
 * to the supplied handler, which hides the progress and either shows the bitmap or reveals the
 * error overlay. Bitmap teardown in recyleImgBitmap also runs on that handler's looper, so the
 * bitmap field is written and cleared on one thread. The setters touch children created in init,
 * so construction must finish first.
 */
package com.brasanix.gallery.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.util.MCBitmapImageCache;
import com.brasanix.gallery.android.util.MCGalleryResource;
import com.brasanix.gallery.android.util.PhoneUtil;

public class MCImgBox extends RelativeLayout implements MCConstant {

    private RelativeLayout errorBox;
    private ImageView img;
    private MCProgressBar pro;
    /**
     * Last bitmap shown by loadImageByUrl, kept so recyleImgBitmap can recycle it; it is assigned
     * only inside runnables posted to handler.
     */
    private Bitmap bitmap;
    private BitmapDrawable bitmapDrawable;
    /**
     * Receives every view change made after an async load, and its looper decides whether
     * recycling runs inline or is posted.
     */
    private Handler handler;
    private boolean proIsShow;
    /**
     * Zero means the default "loading1" drawable is used.
     */
    private int progressDrawableId;
    private boolean recyleAble = false;
    /**
     * Passed with the context to MCBitmapImageCache.getInstance on every load.
     */
    private String tag = null;

    private MCGalleryResource galleryResource;    
    public MCImgBox(Context context, AttributeSet attrs, Handler handler, boolean proIsShow, String tag) {
        super(context, attrs);
        this.handler = handler;
        this.proIsShow = proIsShow;
        recyleAble = false;
        this.tag = tag;
        init();
    }

    public MCImgBox(Context context, Handler handler, boolean proIsShow, String tag) {
        this(context, null, handler, proIsShow, tag);
    }

    private void init() {
    	galleryResource = MCGalleryResource.getInstance(getContext());

        // This color shows through until a bitmap is set, since the ImageView starts empty.
        this.setBackgroundColor(getResources().getColor(galleryResource.getColorId("mc_gallery_img_background_color")));

        img = new ImageView(getContext());
        // CENTER_CROP scales the image to cover the whole box and crops the overflow; setImgMatrix
        // later switches to MATRIX.
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
   
        
        LayoutParams imgLps = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(img, imgLps);
        
        pro = new MCProgressBar(getContext());
        // init runs inside the constructor, before setProgressDrawableId can be called, so this
        // check sees 0 and uses "loading1". A later setter call replaces this background.
        if (progressDrawableId == 0) {
            pro.setBackgroundResource(galleryResource.getDrawableId("loading1"));
        } else {
            pro.setBackgroundResource(progressDrawableId);
        }
        // Converts 24 density-independent units to pixels, e.g. density 2.0 gives a 48 px square;
        // the cast needs the context to be an Activity, or a ClassCastException is thrown.
        float progressWidth = 24f * PhoneUtil.getDisplayDensity((Activity) getContext());
        LayoutParams proLps = new LayoutParams((int)progressWidth, (int)progressWidth);
        proLps.addRule(CENTER_IN_PARENT);
        // Starts GONE and becomes visible only when the constructor was told to show progress.
        pro.setVisibility(View.GONE);
        addView(pro, proLps);
        if (proIsShow) {
            pro.setVisibility(View.VISIBLE);
            pro.show();
        }
        
        // Added last so that, when visible, it covers both the image and the progress indicator.
        errorBox = new MCErrorImgBox(getContext());
        LayoutParams errorBoxLps = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(errorBox, errorBoxLps);
        errorBox.setVisibility(View.GONE);
    }
    
    

    public int getProgressDrawableId() {
        return progressDrawableId;
    }

    public void setProgressDrawableId(int progressDrawableId) {
        this.progressDrawableId = progressDrawableId;
        // Replaces the background chosen in init, so it takes effect whenever it is called after
        // construction.
        pro.setBackgroundResource(progressDrawableId);
    }

    public void setImageBackground(Drawable drawable) {
        // A drawable given directly needs no loading indicator; the error overlay and the bitmap
        // field are left as they are.
        pro.hide();
        img.setImageDrawable(drawable);
    }
    
    /**
     * The views are cleared first and the bitmap is recycled after the view has let it go: at once
     * on the handler's thread, otherwise through the handler. After the first run bitmap is null,
     * so repeated calls skip the recycle.
     */
    public void recyleImgBitmap() {
        Runnable recyle = new Runnable() {
            @Override
            public void run() {
                img.setBackgroundDrawable(null);
                img.setImageBitmap(null);
                bitmapDrawable = null;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        };
        // Comparing loopers tells whether the caller already runs on the handler's thread.
        if (Looper.myLooper() == handler.getLooper()) {
            recyle.run();
        } else {
            handler.post(recyle);
        }
    }

    public void loadImageByUrl(String url) {
        MCBitmapImageCache.getInstance(getContext(), tag).loadAsync(url,
                new MCBitmapImageCache.BitmapImageCallback() {

                    @Override
                    public void onImageLoaded(final Bitmap image, final String url) {
                        // The cache may invoke this callback off the UI thread, so view changes
                        // are moved onto the handler.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                pro.hide();
                                // A null or already recycled result shows the error overlay, and
                                // whatever image was set earlier stays beneath it.
                                if (image == null || image.isRecycled()) {
                                    errorBox.setVisibility(View.VISIBLE);
                                } else {
                                    errorBox.setVisibility(View.GONE);
                                    img.setImageBitmap(image);
                                    bitmap = image;
                                }
                            }
                        });
                    }
                });
    }

    public void setImgOnclickListener(OnClickListener onClickListener) {
        img.setOnClickListener(onClickListener);
    }

    public void setImgOnTouchListener(OnTouchListener onTouchListener) {
        img.setOnTouchListener(onTouchListener);
    }

    public void setImgMatrix(Matrix matrix) {
        // The image matrix is honored only under the MATRIX scale type, so the type is switched
        // first.
        img.setScaleType(ImageView.ScaleType.MATRIX);
        img.setImageMatrix(matrix);
    }

    public ImageView getImg() {
        return img;
    }

    public void setImg(ImageView img) {
        this.img = img;
    }
}
