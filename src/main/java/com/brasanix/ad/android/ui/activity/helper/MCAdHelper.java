/*
 * Instance helper, bound to a Context, that does the work behind MCAdExhibitionHelper. haveAd
 * stores the userId, starts location, calls AdService.haveAd on a new thread and then schedules
 * handling of stored APK records. getAdList fetches ads for the given positions using the stored
 * userId. getView inflates a layout chosen by exhibitionName and posts a task that fills its
 * mc_ad_box with a view picked by the first matching ad's display type. Only the context is kept
 * between calls; each method builds its own AdServiceImpl.
 */
package com.brasanix.ad.android.ui.activity.helper;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.widget.MCAdExhibition;
import com.brasanix.ad.android.ui.widget.MCAdRelativeLayout;
import com.brasanix.ad.android.util.LocationUtil;
import com.brasanix.ad.android.util.MCAdResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Ad辅助类(请求所有数据、展示视图等等)
 * 
 */
public class MCAdHelper implements MCAdConstant {

    private Context context;

    public MCAdHelper(Context context) {
        this.context = context;
    }

    /**
     * 开启Ad获取所有可用数据、判断状态、进行下载安装
     * 
     * @param appKey
     * @param positions
     * @param userId
     */
    public void haveAd(final String appKey, final List<Integer> positions, final long userId) {
        final AdService adService = new AdServiceImpl(context);
        // The no-argument Handler binds to the calling thread's Looper, so haveAd needs a Looper
        // thread. The delayed work in activeDownAd then runs on that thread, not on the worker
        // thread below.
        final Handler handler = new Handler();
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
        // The userId is stored for this appKey before any fetch, because getAdList and getView
        // read it back from there.
        db.setUserId(appKey, userId);
        LocationUtil.startLocation(context.getApplicationContext(), true);
        new Thread() {
            @Override
            public void run() {
                adService.haveAd(positions, appKey, userId);
                // Runs only after adService.haveAd returns, so the 3-second delay counts from the
                // end of that call.
                activeDownAd(adService, handler);
            }
        }.start();
    }

    /**
     * 获取所有广告数据
     * 
     * @param positions
     * @param keyWord
     * @param appKey
     * @return
     */
    public List<AdModel> getAdList(List<Integer> positions, String keyWord, String appKey) {
        AdService adService = new AdServiceImpl(context);
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
        long userId = db.getUserId(appKey);
        List<AdModel> adAllList = adService.getAd(appKey, positions, keyWord, userId);
        // An empty result is turned into null, so callers only need to check for null.
        if (adAllList != null && adAllList.size() != 0) {
            return adAllList;
        } else {
            return null;
        }
    }

    /**
     * 获取展示的视图
     * 
     * @param exhibitionName 展示点(topic_header)
     * @param adAllList 请求的广告列表
     * @param myInflater
     * @param position
     * @param appKey
     * @return
     */
    public View getView(String exhibitionName, List<AdModel> adAllList, LayoutInflater myInflater, int position, String appKey) {
    	MCAdResource adResource = MCAdResource.getInstance(context);
        // The layout name is built from exhibitionName. For example, "topic_header" gives
        // "mc_ad_exhibition_topic_header", which MCAdResource resolves to a layout id.
        RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource.getLayoutId("mc_ad_exhibition_"
                + exhibitionName), null);
        // adAllList must not be null, because the filter reads its size.
        final List<AdModel> adList = getAdList(adAllList, position);
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
        long userId = db.getUserId(appKey);
        final MCAdRelativeLayout adBox = (MCAdRelativeLayout) box.findViewById(adResource.getViewId("mc_ad_box"));
        final Handler handler = new Handler();
        // The box is returned before this Runnable runs. The ad view is attached on a later turn
        // of this thread's Looper, so callers see an empty box at first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if (adList != null && adList.size() > 0) {
                    // Only the first ad in the filtered list gets the app key and user id.
                    adList.get(0).setAk(appKey);
                    adList.get(0).setUid(userId);
                    // If the layout has no mc_ad_box, nothing is added, but the inflated box is
                    // still returned.
                    if (adBox != null) {
                        View adView = createView(context, adList, adBox, handler);
                        if (adView != null) {
                            adBox.addView(adView, lp);
                        }
                    }
                }
            }
        });

        return box;
    }

    /**
     * 根据类型创建View
     *
     * @param context
     * @param adModels
     * @param parent
     * @param handler 
     * @return
     */
    private View createView(Context context, List<AdModel> adModels, MCAdRelativeLayout parent, Handler handler) {
        View view = null;
        int size = adModels.size();
        // The loop always breaks after its first pass, so the first model's dt alone chooses the
        // builder. The builder still receives the whole list. A dt outside 1 to 9 leaves view
        // null, and nothing is added.
        for (int i = 0; i < size; i++) {
            int dt = adModels.get(i).getDt();
            switch (dt) {
                case 1:
                    view = MCAdExhibition.getInstance(context, handler).createOneLongText(adModels, parent);
                    break;
                case 2:
                    view = MCAdExhibition.getInstance(context, handler).createThreeShortText(adModels, parent);
                    break;
                case 3:
                    view = MCAdExhibition.getInstance(context, handler).createOneLongImage(adModels, parent);
                    break;
                case 4:
                    view = MCAdExhibition.getInstance(context, handler).createTwoShortImage(adModels, parent);
                    break;
                case 5:
                    view = MCAdExhibition.getInstance(context, handler).createThreeKeyWord(adModels, parent);
                    break;
                case 6:
                    view = MCAdExhibition.getInstance(context, handler).createSearchKeyWord(adModels, parent);
                    break;
                case 7:
                    view = MCAdExhibition.getInstance(context, handler).createTwoShortText(adModels, parent);
                    break;
                case 8:
                    view = MCAdExhibition.getInstance(context, handler).createTwoKeyWord(adModels, parent);
                    break;
                case 9:
                    view = MCAdExhibition.getInstance(context, handler).createOneBigView(adModels, parent);
                    break;
            }
            break;
        }

        return view;
    }

    /**
     * 获取指定位置下的广告序列
     * 
     * @param adAllList
     * @param position
     * @return
     */
    private static List<AdModel> getAdList(List<AdModel> adAllList, int position) {
        // Keeps every ad whose po equals position, in their original order. When none match, it
        // returns an empty list, never null.
        List<AdModel> adModels = new ArrayList<AdModel>();
        int size = adAllList.size();
        for (int i = 0; i < size; i++) {
            AdModel adModel = adAllList.get(i);
            if (position == adModel.getPo()) {
                adModels.add(adModel);
            }
        }
        return adModels;
    }

    /**
     * The Runnable runs 3000 ms later on the Looper thread of the Handler passed in from haveAd.
     * Records from getAdDLedApkList go to activeAd, records from getAdDLFinishApkList go to
     * downloadAd, and each call passes true.
     */
    private void activeDownAd(final AdService adService, Handler handler) {
        // 延迟3秒后处理已下载和下载完成的广告
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<AdApkModel> adDLedList = adService.getAdDLedApkList();
                List<AdApkModel> adDLFinishList = adService.getAdDLFinishApkList();
                if (adDLedList != null) {
                    int dLedSize = adDLedList.size();
                    for (int i = 0; i < dLedSize; i++) {
                        adService.activeAd(adDLedList.get(i), true);
                    }
                }
                if (adDLFinishList != null) {
                    int dLFinishSize = adDLFinishList.size();
                    for (int i = 0; i < dLFinishSize; i++) {
                        adService.downloadAd(adDLFinishList.get(i), true);
                    }
                }
            }
        }, 3000);
    }

}
