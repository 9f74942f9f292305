/*
 * Builds an image-load error placeholder in code. It is a relative layout that centres a
 * density-scaled error icon and puts a tinted failure message below it, with both images and texts
 * resolved by resource name.
 */
package com.brasanix.gallery.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.gallery.android.util.MCGalleryResource;
import com.brasanix.gallery.android.util.PhoneUtil;

public class MCErrorImgBox extends RelativeLayout {

    private MCGalleryResource galleryResource;
    private Activity activity;

    public MCErrorImgBox(Context context) {
        this(context, null);
    }

    public MCErrorImgBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity, because the cast fails otherwise; the activity is used
        // only to read display density.
        activity = (Activity) context;
        init();
    }

    private void init() {
        galleryResource = MCGalleryResource.getInstance(getContext());
        ImageView errorImg = new ImageView(getContext());
        errorImg.setBackgroundResource(galleryResource
                .getDrawableId("pic_list_img_error"));
        // The fixed id lets the text view be placed below the icon through the BELOW rule.
        errorImg.setId(1001);
        // The icon is a square 32 density-independent units wide, so a density of 2.0 gives 64 by
        // 64 pixels.
        float errorImgWidth = 32 * PhoneUtil.getDisplayDensity(activity);
        RelativeLayout.LayoutParams errorImgLps = new RelativeLayout.LayoutParams(
                (int) errorImgWidth, (int) errorImgWidth);
        errorImgLps.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(errorImg, errorImgLps);

        TextView errorText = new TextView(getContext());
        errorText.setText(galleryResource.getStringId("mc_gallery_home_page_img_load_error"));
        errorText.setTextColor(getResources().getColor(galleryResource.getColorId("mc_gallery_load_img_text_fail")));
        RelativeLayout.LayoutParams errorTextLps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(errorText, errorTextLps);
        // These rules are added after addView, but they still apply because the child holds this
        // same params object and layout happens later.
        errorTextLps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        errorTextLps.addRule(RelativeLayout.BELOW, errorImg.getId());

    }
}
