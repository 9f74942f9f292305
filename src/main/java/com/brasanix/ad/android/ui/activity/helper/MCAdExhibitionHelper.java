/*
 * Static entry points that let a host app switch ads on or off for each app key, fetch ad data,
 * and place ad views into list-row containers. A show flag kept in SharedPreferencesDB for each
 * appKey gates both getAdData variants. haveAd and openAd set the flag to true, and closeAd sets
 * it to false. haveAd also registers the broadcast receivers, starts the download service and
 * begins MCAdHelper's background fetch. The setAdViewBox overloads pick an ad list, either from a
 * map keyed by page or as passed in, ask MCAdHelper.getView for a view, and add it at full width.
 * setAdapterHolder decides for each row whether its header box or its footer box gets an ad.
 */
package com.brasanix.ad.android.ui.activity.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.os.service.helper.MCDownloadApkOSServiceHelper;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataAsyncTask;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.util.LocationUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * ad展示辅助类(完成广告的请求、入口等等)
 * 
 */
public class MCAdExhibitionHelper {

    /**
     * 如果是1页 中间的广告为页头（1-1），底部的为页尾（1-2）;否则为顶部区域（2-1），底部（2-2）
     * 
     * @param adHashMap
     * @param contentAllList
     * @param mcAdHelper
     * @param headerAdBox
     * @param footerAdBox
     * @param exhibitionName
     * @param startPosition
     * @param inflater
     * @param position
     * @param page
     * @param pageSize
     * @param adGetDataDelegate
     * @param appKey
     */
    public static void setAdapterHolder(HashMap<Integer, List<AdModel>> adHashMap, List contentAllList, MCAdHelper mcAdHelper,
            RelativeLayout headerAdBox, RelativeLayout footerAdBox, String exhibitionName, int startPosition,
            LayoutInflater inflater, int position, int page, int pageSize, MCAdGetDataDelegate adGetDataDelegate, String appKey) {
        // Both boxes are emptied on every call, so a box reused from an earlier row never keeps a
        // stale ad. Visibility is not reset here, so a row that gets no ad keeps an empty but
        // possibly visible box.
        headerAdBox.removeAllViews();
        footerAdBox.removeAllViews();
        if (adHashMap != null) {
            List contentList = adGetDataDelegate.getCurrentPageContentList();
            if (page == 1) {
                // pageSize must be at least 2 for any position other than 0, because pageSize / 2
                // is the divisor. With pageSize 10 on page 1, rows 0 and 5 get a header ad at ad
                // positions startPosition + 0 and startPosition + 1.
                if (position == 0 || (position % (pageSize / 2) == 0 && position < pageSize)) {
                    setAdViewBox(headerAdBox, mcAdHelper, exhibitionName, startPosition + position / (pageSize / 2), adHashMap,
                            page, inflater, appKey);
                } else if (position == contentList.size() - 1 && contentList.size() >= pageSize)
                    setAdViewBox(footerAdBox, mcAdHelper, exhibitionName, startPosition + 2, adHashMap, page, inflater, appKey);
            } else {
                // On later pages, position is an index into all loaded content. With pageSize 10
                // on page 2, row 15 passes (15 % 10 = 5, 15 % 5 = 0, 15 < 20), while row 10 fails
                // the first test. Every header ad uses ad position startPosition + 1.
                if (position % pageSize != 0 && position % (pageSize / 2) == 0 && position < pageSize * page)
                    setAdViewBox(headerAdBox, mcAdHelper, exhibitionName, startPosition + 1, adHashMap, page, inflater, appKey);
                else if (position == contentAllList.size() - 1 && contentList.size() >= pageSize)
                    setAdViewBox(footerAdBox, mcAdHelper, exhibitionName, startPosition + 2, adHashMap, page, inflater, appKey);
            }
        }
    }

    /**
     * 清空广告容器后，放入指定页的广告视图
     * 
     * @param adBox
     * @param position
     * @param inflater
     * @param adHashMap
     * @param exhibitionName
     * @param mcAdHelper
     * @param page
     * @param appKey
     */
    public static void setAdViewBox(RelativeLayout adBox, int position, LayoutInflater inflater,
            HashMap<Integer, List<AdModel>> adHashMap, String exhibitionName, MCAdHelper mcAdHelper, int page, String appKey) {
        // A null map leaves the box cleared and empty. Otherwise the ads stored for this page are
        // placed through the overload that takes the map.
        adBox.removeAllViews();
        if (adHashMap != null) {
            setAdViewBox(adBox, mcAdHelper, exhibitionName, position, adHashMap, page, inflater, appKey);
        }
    }

    /**
     * 清空广告容器后，放入广告列表对应的视图
     * 
     * @param adBox
     * @param position
     * @param inflater
     * @param adList
     * @param exhibitionName
     * @param mcAdHelper
     * @param appKey
     */
    public static void setAdViewBox(RelativeLayout adBox, int position, LayoutInflater inflater, List<AdModel> adList,
            String exhibitionName, MCAdHelper mcAdHelper, String appKey) {
        adBox.removeAllViews();
        if (adList != null && adList.size() > 0) {
            // The ad view fills the container's width, and its height wraps its content.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // getView returns the inflated container at once. The ad content is filled in later by
            // a Runnable posted to a Handler.
            View adView = mcAdHelper.getView(exhibitionName, adList, inflater, position, appKey);
            if (adView != null) {
                adBox.addView(adView, lp);
                adBox.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 将指定页的广告视图放入广告容器
     * 
     * @param adBox
     * @param mcAdHelper
     * @param exhibitionName
     * @param position
     * @param adHashMap
     * @param page
     * @param inflater
     * @param appKey
     */
    public static void setAdViewBox(RelativeLayout adBox, MCAdHelper mcAdHelper, String exhibitionName, int position,
            HashMap<Integer, List<AdModel>> adHashMap, int page, LayoutInflater inflater, String appKey) {
        // The map is keyed by page number. A page with no entry, or an empty list, adds nothing
        // and leaves visibility unchanged.
        List<AdModel> adList = adHashMap.get(page);
        if (adList != null && adList.size() > 0) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View adView = mcAdHelper.getView(exhibitionName, adList, inflater, position, appKey);
            if (adView != null) {
                adBox.setVisibility(View.VISIBLE);
                adBox.addView(adView, lp);
            }
        }
    }

    /**
     * Asynchronous variant: it hands the positions to MCAdGetDataAsyncTask together with
     * getViewDelegate.
     */
    public static void getAdData(Context context, List<Integer> positions, MCAdHelper mcAdHelper, String keyWord,
            MCAdGetViewDelegate getViewDelegate, String appKey) {
        // When the stored show flag for appKey is false, no task starts and getViewDelegate is
        // never called.
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
        boolean isShow = db.getIsShowAd(appKey);
        if (isShow) {
            new MCAdGetDataAsyncTask(mcAdHelper, getViewDelegate, keyWord, appKey).execute(positions);
        }
    }

    /**
     * 拉数据获取方法
     * 
     * @param context
     * @param positions
     * @param mcAdHelper
     * @param keyWord
     * @param appKey
     * @return
     */
    public static List<AdModel> getAdData(Context context, List<Integer> positions, MCAdHelper mcAdHelper, String keyWord, String appKey) {
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
        boolean isShow = db.getIsShowAd(appKey);
        if (isShow) {
            // A non-null empty positions list returns null without making a request. A null list
            // is still passed on to MCAdHelper.getAdList.
            if (positions != null && positions.size() == 0) {
                return null;
            } else {
                return mcAdHelper.getAdList(positions, keyWord, appKey);
            }
        }
        // While the flag for appKey is false, no request is made.
        return null;
    }

    /**
     * The flag is set before the fetch starts, so getAdData calls made afterwards for this appKey
     * go ahead. MCAdHelper.haveAd creates a Handler, so this must run on a thread that has a
     * Looper.
     */
    public static void haveAd(Context context, String appKey, List<Integer> positions, long userId) {
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
        db.setIsShowAd(appKey, true);
        MCAdLaunchReceiverHelper.getInstance(context).registerReceiver();
        MCDownloadApkOSServiceHelper.startService(context);
        MCAdHelper helper = new MCAdHelper(context);
        helper.haveAd(appKey, positions, userId);
    }

    /**
     * Only flips the flag. Unlike haveAd, it registers no receivers and starts no service.
     */
    public static void openAd(Context context, String appKey) {
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
        db.setIsShowAd(appKey, true);
    }

    public static void closeAd(Context context, String appKey) {
        SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
        db.setIsShowAd(appKey, false);
    }

    /**
     * 初始化所有的状态
     * 
     * @param context
     * @param appKey
     */
    public static void resetAd(Context context, String appKey) {
        // Resets state through AdServiceImpl and LocationUtil. The show flag is not changed here.
        AdService service = new AdServiceImpl(context);
        service.resetAd(appKey);
        LocationUtil.resetLocation();
    }

    /**
     * 检查广播接收器，未注册时重新注册
     * 
     * @param context
     */
    public static void checkReceiver(Context context) {
        MCAdLaunchReceiverHelper.getInstance(context).checkReceiver();
    }

    /**
     * Each call builds a new AdServiceImpl and returns its checkAdDLLoading result.
     */
    public static boolean checkIsLoading(Context context) {
        return new AdServiceImpl(context).checkAdDLLoading();
    }
}
