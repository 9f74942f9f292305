/*
 * Implements AdService by combining REST calls for ad lookup and for download and activation
 * reports with three local tables and per-appKey preferences. haveAd caches whether an appKey has
 * ads, and getAd skips the network entirely when that cache says otherwise. Download and
 * activation reports share one pattern: a failed first report is stored for resending, and a
 * successful resend deletes the stored row.
 */
package com.brasanix.ad.android.service.impl;

import android.content.Context;

import com.brasanix.ad.android.api.AdRestfulApiRequester;
import com.brasanix.ad.android.api.constant.AdConstant;
import com.brasanix.ad.android.api.constant.BaseRestfulApiConstant;
import com.brasanix.ad.android.db.AdDLDBUtil;
import com.brasanix.ad.android.db.AdDLFinishDBUtil;
import com.brasanix.ad.android.db.AdInstallDBUtil;
import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.model.ApkInfoModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.helper.AdServiceImplHelper;
import com.brasanix.ad.android.util.DateUtil;

import java.util.List;

public class AdServiceImpl implements AdService, BaseRestfulApiConstant, AdConstant{

    private Context context;
    
    /**
     * adDLDBUtil holds per-package download status. adDLFinishDBUtil receives download reports
     * that failed to send, and adInstallDBUtil receives activation reports that failed to send.
     */
    private AdDLDBUtil adDLDBUtil;
    
    private AdInstallDBUtil adInstallDBUtil;
    
    private AdDLFinishDBUtil adDLFinishDBUtil;
    
    public AdServiceImpl(Context context) {
        super();
        this.context = context;
        adDLDBUtil = new AdDLDBUtil(context);
        adInstallDBUtil = new AdInstallDBUtil(context);
        adDLFinishDBUtil = new AdDLFinishDBUtil(context);
    }

    @Override
    public List<AdModel> haveAd(List<Integer> positions, String appKey,
            long userId) {
        // Only the first parsed item's rs decides the cached flag. A null or empty list, or any
        // other rs value, leaves the cached value unchanged.
        String jsonStr = AdRestfulApiRequester.haveAd(context, positions, appKey, userId);
        List<AdModel> adList = AdServiceImplHelper.parseAd(jsonStr, true);
        if (adList != null) {
            int size = adList.size();
            if (size > 0) {
                int rs =  adList.get(0).getRs();
                if (rs == RS_SUCC) {
                    SharedPreferencesDB.getInstance(context).setIsHaveAd(appKey, HAVE_AD);
                } else if (rs == RS_FAIL) {
                    SharedPreferencesDB.getInstance(context).setIsHaveAd(appKey, HAVE_NO_AD);
                }
                
            }
        }
        
        return adList;
    }
    @Override
    public List<AdModel> getAd(String appKey,
            List<Integer> positions, String keyWord, long userId) {
        List<AdModel> adList = null;
        int isHaveAd = SharedPreferencesDB.getInstance(context).getIsHaveAd(appKey);
        // Any other cached value, such as HAVE_NO_AD, returns null without a request. resetAd
        // removes this appKey's stored info.
        if (isHaveAd == CHECK_AD || isHaveAd == HAVE_AD) {
            String jsonStr = AdRestfulApiRequester.getAd(context, appKey, positions, keyWord, userId);
            adList = AdServiceImplHelper.parseAd(jsonStr, false);
        }
        
        return adList;
    }

    @Override
    public String createGotoUrl(String appKey, int position, int adId,
            long userId) {
        return AdRestfulApiRequester.createGotoUrl(context, appKey, position, adId, userId);
    }


    @Override
    public void resetAd(String appKey) {
        SharedPreferencesDB.getInstance(context).removeInfo(appKey);
    }


    @Override
    public AdApkModel getAdDLApkModel(String packageName) {
        return adDLDBUtil.getApkModel(packageName);
    }

    @Override
    public boolean deleteAdDLApkList() {
        return adDLDBUtil.deleteAdApkList();
    }

    @Override
    public boolean saveAdDLApkModel(AdApkModel adApkModel) {
        return adDLDBUtil.saveApkModel(adApkModel);
    }

    @Override
    public boolean deleteAdDLApkModel(String packageName) {
        return adDLDBUtil.deleteAdApkModel(packageName);
    }

    @Override
    public boolean updateAdDLApkModel(String packageName, int status) {
        return adDLDBUtil.updateAdApkModel(packageName, status);
    }

    @Override
    public boolean saveAdDLedApkModel(AdApkModel adApkModel) {
        return adInstallDBUtil.saveApkModel(adApkModel);
    }

    @Override
    public List<AdApkModel> getAdDLedApkList() {
        return adInstallDBUtil.getApkList();
    }

    @Override
    public boolean deleteAdDLedApkModel(int apkId) {
        return adInstallDBUtil.deleteAdApkModel(apkId);
    }

    @Override
    public ApkInfoModel getApkInfoModel(String query) {
        return AdServiceImplHelper.parseApkInfo(query);
    }

    @Override
    public boolean saveAdDLFinishApkModel(AdApkModel adApkModel) {
        return adDLFinishDBUtil.saveApkModel(adApkModel);
    }

    @Override
    public List<AdApkModel> getAdDLFinishApkList() {
        return adDLFinishDBUtil.getApkList();
    }

    @Override
    public boolean deleteAdDLFinishApkModel(int apkId) {
        return adDLFinishDBUtil.deleteAdApkModel(apkId);
    }

    @Override
    public boolean downloadAd(AdApkModel adApkModel, boolean haveSend) {
        String appKey = adApkModel.getAppKey();
        int position = adApkModel.getAdPosition();
        int aid = adApkModel.getAdId();
        // The stored time is read before it is replaced. The request therefore carries the earlier
        // time, while a row saved on failure carries the new one.
        String downloadTime = adApkModel.getDownloadTime();
        int apkId = adApkModel.getApkId();
        long userId = SharedPreferencesDB.getInstance(context).getUserId(appKey);
        
        adApkModel.setDownloadTime(DateUtil.getGenericCurrentTime());

        String jsonStr = AdRestfulApiRequester.downloadAd(context, appKey, position, aid, userId, downloadTime);
        boolean isSendSucc = AdServiceImplHelper.parseDlActiveAd(jsonStr);
        // A successful resend (haveSend true) removes the pending row by apkId, and a failed first
        // send (haveSend false) stores the model. A failed resend leaves its row in place, and a
        // successful first send stores nothing.
        if(isSendSucc){
            if(haveSend){
                deleteAdDLFinishApkModel(apkId);
            }
        }else{
            if(!haveSend){
                saveAdDLFinishApkModel(adApkModel);
            }
        }
        return isSendSucc;
    }

    @Override
    public boolean activeAd(AdApkModel adApkModel, boolean haveSend) {
        String appKey = adApkModel.getAppKey();
        int position = adApkModel.getAdPosition();
        int aid = adApkModel.getAdId();
        // Unlike downloadAd, the model's time is reset only when a failed first report is stored,
        // so the request always sends the existing time.
        String downloadTime = adApkModel.getDownloadTime();
        int apkId = adApkModel.getApkId();
        long userId = SharedPreferencesDB.getInstance(context).getUserId(appKey);
        
        String jsonStr = AdRestfulApiRequester.activeAd(context, appKey, position, aid, userId, downloadTime);
        boolean isSendSucc = AdServiceImplHelper.parseDlActiveAd(jsonStr);
        // Same resend pattern as downloadAd, but against the activation table.
        if(isSendSucc){
            if(haveSend){
                deleteAdDLedApkModel(apkId);
            }
        }else{
            if(!haveSend){
                adApkModel.setDownloadTime(DateUtil.getGenericCurrentTime());
                saveAdDLedApkModel(adApkModel);
            }
        }
        return isSendSucc;
    }

    @Override
    public boolean checkAdDLLoading() {
        // Checks for records with status 1, the loading status written when a download starts.
        return adDLDBUtil.checkAdApkLoading(1);
    }
}
