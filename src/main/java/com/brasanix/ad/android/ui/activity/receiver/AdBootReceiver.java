/*
 * Reacts to package-install broadcasts: when a newly added package matches a stored ad-download
 * record, a background task deletes that record and calls activeAd, and the app is launched at
 * once. Replace broadcasts reach the same receiver but do nothing.
 */
package com.brasanix.ad.android.ui.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.util.ApkUtil;

public class AdBootReceiver extends BroadcastReceiver {

    private AdService adService;

    public AdBootReceiver(Context context) {
        adService = new AdServiceImpl(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // getData is read before the action is checked, so an intent without a data Uri fails here
        // whatever its action.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            AdApkModel adApkModel = getApkModel(packageName);
            // Packages with no stored record are ignored, so only installs that came through an ad
            // download are reported and launched.
            if (adApkModel != null) {
                new ActiveAsyncTask().execute(adApkModel);
                ApkUtil.launchApk(context, packageName);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
        }
    }

    private AdApkModel getApkModel(String packageName) {
        return adService.getAdDLApkModel(packageName);
    }

    private class ActiveAsyncTask extends AsyncTask<AdApkModel, Void, Void> {

        @Override
        protected Void doInBackground(AdApkModel... adApkModels) {

            // Only the first argument is used; the record is deleted before activeAd runs.
            AdApkModel adApkModel = adApkModels[0];
            if (adApkModel != null) {
                adService.deleteAdDLApkModel(adApkModel.getAppPackName());
                adService.activeAd(adApkModel, false);
            }
            return null;
        }
    }

}
