/*
 * Builds the views for each ad format (long or short images, one to three text links, keyword and
 * search layouts, one large image) by inflating named layouts through MCAdResource and filling
 * them from lists of AdModel. Styling comes from the MCAdRelativeLayout parent, where a zero
 * colour, size or resource id means the layout default is kept. Images load asynchronously through
 * ImageCache and are applied on the UI thread by posting to the supplied Handler. Every ad view
 * sends clicks to onAdClicked, which opens the download activity or the dialer depending on the
 * model's gt value, always with the app key and user id of the first model.
 */
package com.brasanix.ad.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.activity.MCAdDownloadActivity;
import com.brasanix.ad.android.util.ImageCache;
import com.brasanix.ad.android.util.MCAdResource;
import com.brasanix.ad.android.util.PhoneUtil;

import java.util.List;

public class MCAdExhibition implements MCAdConstant {

    /* 展示信息controler */
    private static MCAdExhibition adExhibition;
    /* 手机上下文环境 */
    private Context context;
    /* handler */
    private Handler myHandler;
    /* 资源加载器 */
    private MCAdResource adResource;
    /* inflater */
    private LayoutInflater myInflater;

    /**
     * Used only to build the goto URL passed to the download activity.
     */
    private AdService adService;

    /**
     * The big-image path casts this context to Activity to read the screen size, so callers of
     * createOneBigView must pass an Activity.
     */
    public MCAdExhibition(Context context, Handler myHandler) {
        super();
        this.context = context;
        this.myHandler = myHandler;
        adResource = MCAdResource.getInstance(context);
        myInflater = LayoutInflater.from(context);
        adService = new AdServiceImpl(context);
    }

    /**
     * Only the context is compared, so a different handler passed with the same context is ignored
     * and the cached instance keeps its old handler.
     */
    public static MCAdExhibition getInstance(Context context, Handler myHandler) {
        // a new screen gets its own instance, so a closed screen is not kept or used
        if (adExhibition == null || adExhibition.context != context)
            adExhibition = new MCAdExhibition(context, myHandler);
        return adExhibition;
    }

    /**
     * 产生其中一张广告图层
     */
    public View createOneLongImage(List<AdModel> adModels,
            MCAdRelativeLayout parent) {
        // Only the first model is shown; an empty list throws here.
        AdModel adModel = adModels.get(0);
        RelativeLayout box = (RelativeLayout) myInflater.inflate(
                adResource.getLayoutId("mc_ad_exhibition_image_long_one"),
                null);
        ImageView img = (ImageView) box.findViewById(adResource
                .getViewId("mc_ad_one_long_img"));
        ImageView line = (ImageView) box.findViewById(adResource
                .getViewId("mc_ad_line_img"));
        // The resolution string is put into the image URL by formatAdUrl, so the server returns an
        // image sized for this slot.
        imageLoad(img, adModel, parent, adModel.getAk(), line, RESOLUTION_320X50,
                adModels.get(0).getUid());

        return box;

    }

    /**
     * 单条长广告
     */
    public View createOneLongText(List<AdModel> adModels,
            MCAdRelativeLayout parent) {
        View view;
        // Exactly one model gets the long-text layout; any other count, including zero, falls
        // through to the search keyword layout.
        if (adModels.size() == 1) {
            AdModel adModel = adModels.get(0);
            RelativeLayout box = (RelativeLayout) myInflater
                    .inflate(adResource.getLayoutId("mc_ad_exhibition_text_long_one"),
                            null);
            TextView text = (TextView) box.findViewById(adResource
                    .getViewId("mc_ad_one_long_text"));
            ImageView adImg = (ImageView) box.findViewById(adResource
                    .getViewId("mc_ad_img"));
            ImageView adLine = (ImageView) box.findViewById(adResource
                    .getViewId("mc_ad_line"));
            setText(text, adModel, parent, adModel.getAk(), adModels.get(0)
                    .getUid(), adImg, adLine);
            view = box;
        } else {
            view = createSearchKeyWord(adModels, parent);
        }

        return view;
    }

    public View createTwoShortImage(List<AdModel> adModels,
            MCAdRelativeLayout parent) {
        RelativeLayout box = (RelativeLayout) myInflater.inflate(
                adResource
                        .getLayoutId("mc_ad_exhibition_image_short_two"), null);
        ImageView firShortImg = (ImageView) box.findViewById(adResource
                .getViewId("mc_ad_first_short_img"));
        ImageView secShortImg = (ImageView) box.findViewById(adResource
                .getViewId("mc_ad_second_short_img"));
        ImageView line = (ImageView) box.findViewById(adResource
                .getViewId("mc_ad_line_img"));
        // Models beyond the second are ignored, and with one model only the first slot is loaded.
        int size = adModels.size();
        for (int i = 0; i < size; i++) {
            switch (i) {
            case 0:
                imageLoad(firShortImg, adModels.get(i), parent, adModels.get(0)
                        .getAk(), line, RESOLUTION_160X50, adModels.get(0).getUid());
                break;
            case 1:
                imageLoad(secShortImg, adModels.get(i), parent, adModels.get(0)
                        .getAk(), line, RESOLUTION_160X50, adModels.get(0).getUid());

                break;

            }
        }
        return box;
    }

    /**
     * 产生两条短广告条
     */
    public View createTwoShortText(List<AdModel> adModels,
            MCAdRelativeLayout parent) {
        RelativeLayout box = (RelativeLayout) myInflater
                .inflate(
                        adResource.getLayoutId("mc_ad_exhibition_text_short_two"),
                        null);
        return initTextViewBox(adModels, parent, box, 2, true);
    }

    /**
     * 产生三条短广告
     */
    public View createThreeShortText(List<AdModel> adModels,
            MCAdRelativeLayout parent) {
        RelativeLayout box = (RelativeLayout) myInflater
                .inflate(
                        adResource
                                .getLayoutId("mc_ad_exhibition_text_short_three"),
                        null);
        return initTextViewBox(adModels, parent, box, 3, true);
    }

    /**
     * Fills up to three text slots from the list in order, taking the app key and user id from the
     * first model for every slot. Only the views for the first size models are touched, so a
     * layout without a third text view still works as long as at most two models are given.
     */
    private View initTextViewBox(List<AdModel> adsTextInfo,
            MCAdRelativeLayout parent, RelativeLayout box, int textViewNum,
            boolean isSetGravity) {
        TextView firShortText = (TextView) box.findViewById(adResource
                .getViewId("mc_ad_first_short_text"));
        TextView secShortText = (TextView) box.findViewById(adResource
                .getViewId("mc_ad_second_short_text"));
        TextView thrShortText = (TextView) box.findViewById(adResource
                .getViewId("mc_ad_third_short_text"));
        ImageView adImg = (ImageView) box.findViewById(adResource
                .getViewId("mc_ad_img"));
        ImageView adLine = (ImageView) box.findViewById(adResource
                .getViewId("mc_ad_line"));

        int size = adsTextInfo.size();
        // One or two models are centred; three are spread left, centre and right; any other count
        // keeps the gravity set in the layout.
        if (isSetGravity) {
            switch (size) {
            case 1:
                firShortText
                        .setGravity(android.view.Gravity.CENTER);
                firShortText.setGravity(android.view.Gravity.CENTER);
                secShortText
                        .setGravity(android.view.Gravity.CENTER);
                break;
            case 2:
                firShortText
                        .setGravity(android.view.Gravity.CENTER);
                secShortText.setGravity(android.view.Gravity.CENTER);
                break;
            case 3:
                firShortText.setGravity(android.view.Gravity.LEFT);
                secShortText
                        .setGravity(android.view.Gravity.CENTER);
                thrShortText.setGravity(android.view.Gravity.RIGHT);
                break;
            }
        }
        // Each call to setText restyles the shared ad image and line views with the same parent
        // values, so repeating it per slot gives the same result.
        for (int i = 0; i < size; i++) {
            switch (i) {
            case 0:
                setText(firShortText, adsTextInfo.get(i), parent, adsTextInfo
                        .get(0).getAk(), adsTextInfo.get(0).getUid(), adImg,
                        adLine);
                break;
            case 1:
                setText(secShortText, adsTextInfo.get(i), parent, adsTextInfo
                        .get(0).getAk(), adsTextInfo.get(0).getUid(), adImg,
                        adLine);
                break;
            case 2:
                setText(thrShortText, adsTextInfo.get(i), parent, adsTextInfo
                        .get(0).getAk(), adsTextInfo.get(0).getUid(), adImg,
                        adLine);
                break;
            }
        }
        return box;
    }

    /**
     * 产生三个关键字广告
     */
    public View createThreeKeyWord(List<AdModel> adModels,
            MCAdRelativeLayout parent) {
        RelativeLayout box = (RelativeLayout) myInflater
                .inflate(
                        adResource.getLayoutId("mc_ad_exhibition_keyword_three"),
                        null);
        return initTextViewBox(adModels, parent, box, 3, true);
    }

    /**
     * 关键字搜索广告
     */
    public View createSearchKeyWord(List<AdModel> adModels,
            MCAdRelativeLayout parent) {
        RelativeLayout box = (RelativeLayout) myInflater.inflate(
                adResource.getLayoutId("mc_ad_exhibition_keyword_search"),
                null);
        ImageView firstImg = (ImageView) box.findViewById(adResource
                .getViewId("mc_ad_first_img"));
        ImageView secondImg = (ImageView) box.findViewById(adResource
                .getViewId("mc_ad_second_img"));
        int size = adModels.size();

        // The divider goes on the first image for two models and on the second for three; a single
        // model shows no divider.
        switch (size) {

        case 2:
            setViewBackGround(firstImg, parent.getDivider());

            break;
        case 3:
            setViewBackGround(secondImg, parent.getDivider());

            break;

        }

        // Passing false keeps the gravity the search layout already defines.
        return initTextViewBox(adModels, parent, box, 3, false);
    }

    /**
     * 两个关键字贴
     */
    public View createTwoKeyWord(List<AdModel> adModels,
            MCAdRelativeLayout parent) {

        RelativeLayout box = (RelativeLayout) myInflater
                .inflate(
                        adResource.getLayoutId("mc_ad_exhibition_keyword_two"),
                        null);
        return initTextViewBox(adModels, parent, box, 3, true);
    }

    public View createOneBigView(List<AdModel> adModels,
            MCAdRelativeLayout parent) {

        AdModel adModel = adModels.get(0);
        RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource
                .getLayoutId("mc_ad_exhibition_image_big_one"), null);
        ImageView img = (ImageView) box.findViewById(adResource
                .getViewId("mc_ad_one_long_img"));
        RelativeLayout bg = (RelativeLayout) box.findViewById(adResource
                .getViewId("mc_ad_image_big_one_box"));
        ImageView adImg = (ImageView) box.findViewById(adResource
                .getViewId("mc_ad_img"));

        // The parent is made visible only here when isShowAd is true; the image callback for this
        // view does not change the parent's visibility.
        if (parent.isShowAd()) {
            parent.setVisibility(View.VISIBLE);
            setViewBackGround(bg, parent.getAdBackground());
        }

        MCProgressBar progressBar = (MCProgressBar) box.findViewById(adResource
                .getViewId("mc_ad_progress_bar"));
        // The progress bar stays shown until the image arrives; if loading fails it is never
        // hidden.
        setViewBackGround(progressBar, parent.getProgressBar());
        progressBar.show();

        imageLoad(bg, img, adModel, parent, adModel.getAk(), RESOLUTION_320X380,
                adModels.get(0).getUid(), progressBar, adImg, box);

        return box;
    }

    /**
     * Loads the large image and, once it arrives, replaces everything in the parent with box,
     * sized to fit the screen, hiding the placeholder background and the progress bar.
     */
    private void imageLoad(final RelativeLayout bg,
            final ImageView imageView, final AdModel adModel,
            final MCAdRelativeLayout parent, final String appKey,
            final String size, final long userId,
            final MCProgressBar progressBar, final ImageView adImg,
            final RelativeLayout box) {
        ImageCache.getInstance(context).loadAsync(
                ImageCache.formatAdUrl(adModel.getPu(), size),
                new ImageCache.ImageCallback() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onImageLoaded(final Drawable image, String url) {
                        myHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                if (image != null) {
                                    // Clearing the parent first leaves box as its only child, laid
                                    // out with the size computed below.
                                    parent.removeAllViews();
                                    int width = image.getIntrinsicWidth();
                                    int height = image.getIntrinsicHeight();
                                    // Height over width. Example: a 320x380 image gives 1.1875; on
                                    // a 720x1280 screen 720*1.1875 = 855 fits, so the box is
                                    // 720x855, while on a 1280x720 screen 1520 exceeds 720, so the
                                    // box becomes 606x720.
                                    float proportion = (float) height
                                            / width;
                                    int deviceWidth = PhoneUtil
                                            .getDisplayWidth((Activity) context);
                                    int deviceHeight = PhoneUtil
                                            .getDisplayHeight((Activity) context);
                                    // fit the image inside the screen, keeping its aspect ratio
                                    RelativeLayout.LayoutParams imgBoxLps;
                                    if ((int) (deviceWidth * proportion) > deviceHeight) {
                                        imgBoxLps = new RelativeLayout.LayoutParams(
                                                (int) (deviceHeight / proportion),
                                                deviceHeight);

                                    } else {
                                        imgBoxLps = new RelativeLayout.LayoutParams(
                                                deviceWidth,
                                                (int) (deviceWidth * proportion));
                                    }
                                    parent.addView(box, imgBoxLps);
                                    bg.setVisibility(View.GONE);
                                    progressBar.hide();
                                    imageView.setImageDrawable(image);
                                    imageView.setVisibility(View.VISIBLE);
                                    adImg.setVisibility(View.VISIBLE);
                                }

                            }
                        });
                    }

                });

        // The click listener is attached at once, but the image view only becomes visible after
        // the drawable arrives.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onAdClicked(adModel, appKey, userId);
            }
        });
    }

    /**
     * Sets the loaded drawable as the view's background, so it is stretched to the view's bounds
     * rather than scaled as image content.
     */
    private void imageLoad(final ImageView imageView, final AdModel adModel,
            final MCAdRelativeLayout parent, final String appKey,
            final ImageView line, final String size, final long userId) {

        ImageCache.getInstance(context).loadAsync(
                ImageCache.formatAdUrl(adModel.getPu(), size),
                new ImageCache.ImageCallback() {

                    @Override
                    public void onImageLoaded(final Drawable image, String url) {
                        myHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // A failed load delivers a null image, which leaves the parent's
                                // and view's visibility unchanged.
                                if (image != null) {

                                    parent.setVisibility(View.VISIBLE);
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setBackgroundDrawable(image);
                                }
                            }
                        });
                    }

                });

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAdClicked(adModel, appKey, userId);

            }
        });
    }

    /**
     * Applies the parent's colour, size and ad image and line resources, shows the text
     * underlined, and sends a tap on it to onAdClicked.
     */
    private void setText(TextView textView, final AdModel adModel,
            final MCAdRelativeLayout parent, final String appKey,
            final long userId, ImageView adImg, ImageView adLine) {

        setTextViewColor(textView, parent.getTextColor());
        setTextViewSize(textView, parent.getTextSize());
        setViewBackGround(adImg, parent.getAdImg());
        setViewBackGround(adLine, parent.getAdLine());

        // The empty listener makes the view clickable, so it claims the whole touch sequence and
        // the ACTION_UP below is delivered to the touch listener.
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });

        // the click is handled on touch release
        textView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The release position is not checked, so lifting a finger after sliding off
                    // the text still counts as a click; a cancelled gesture does not.
                    onAdClicked(adModel, appKey, userId);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                }
                // Returning false lets the view's normal touch handling, such as its pressed
                // state, continue.
                return false;
            }
        });
        parent.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(adModel.getTx());

        // The text is read back from the view rather than from the model, so a null tx becomes an
        // empty string before it is wrapped.
        String str = textView.getText().toString();
        // The text is parsed as HTML, so any markup inside tx is interpreted as well as the added
        // underline.
        textView.setText(Html.fromHtml("<u>" + str + "</u>"));

    }

    private void onAdClicked(final AdModel adModel, final String appKey,
            final long userId) {
        // Both 1 and 2 open MCAdDownloadActivity with the same extras, 3 opens the dialer with
        // getTel, and any other value does nothing.
        switch (adModel.getGt()) {
        case 1:
            Intent downloadIntent = new Intent(context,
                    MCAdDownloadActivity.class);
            downloadIntent.putExtra(INTENT_AD_ID, adModel.getId());
            downloadIntent.putExtra(INTENT_AD_POSITION, adModel.getPo());
            downloadIntent.putExtra(INTENT_APP_KEY, appKey);
            downloadIntent.putExtra(GO_TO_URL, adService.createGotoUrl(appKey,
                    adModel.getPo(), adModel.getId(), userId));
            context.startActivity(downloadIntent);
            break;
        case 2:
            Intent webViewIntent = new Intent(context,
                    MCAdDownloadActivity.class);
            webViewIntent.putExtra(INTENT_AD_ID, adModel.getId());
            webViewIntent.putExtra(INTENT_AD_POSITION, adModel.getPo());
            webViewIntent.putExtra(INTENT_APP_KEY, appKey);
            webViewIntent.putExtra(GO_TO_URL, adService.createGotoUrl(appKey,
                    adModel.getPo(), adModel.getId(), userId));
            context.startActivity(webViewIntent);

            break;

        case 3:

            Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + adModel.getTel()));
            // NEW_TASK lets the dialer start from a non-Activity context; the two activity intents
            // above do not set it.
            telIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(telIntent);
            break;

        }
    }

    /**
     * Zero means no resource was configured; the view then keeps its layout background and
     * visibility.
     */
    private void setViewBackGround(View view, int value) {
        if (value != 0) {
            view.setBackgroundResource(value);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setTextViewColor(TextView textView, int color) {
        if (color != 0)
            textView.setTextColor(color);
    }

    private void setTextViewSize(TextView textView, float size) {
        // The one-argument setTextSize reads the value in scaled pixels; zero keeps the layout's
        // size.
        if (size != 0)
            textView.setTextSize(size);
    }

}
