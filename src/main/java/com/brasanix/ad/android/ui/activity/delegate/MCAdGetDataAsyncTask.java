/*
 * Runs MCAdHelper.getAdList off the UI thread with the keyword and app key fixed at construction,
 * then passes the list to MCAdGetViewDelegate.updateMCAdView. Start it with execute(positions); an
 * AsyncTask instance runs only once.
 */
package com.brasanix.ad.android.ui.activity.delegate;

import android.os.AsyncTask;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;

import java.util.List;

/**
 * Fetches the ads of a list of positions in the background and hands them to the delegate on the
 * UI thread (null when there are none).
 */
public class MCAdGetDataAsyncTask extends AsyncTask<List<Integer>, Void, List<AdModel>> {

	private MCAdHelper mcAdHelper;

	private MCAdGetViewDelegate getViewDelegate;

	private String keyWord;

	private String appKey;

	public MCAdGetDataAsyncTask(MCAdHelper mcAdHelper, MCAdGetViewDelegate getViewDelegate, String keyWord, String appKey) {
		this.mcAdHelper = mcAdHelper;
		this.getViewDelegate = getViewDelegate;
		this.keyWord = keyWord;
		this.appKey = appKey;
	}

	@Override
	protected List<AdModel> doInBackground(List<Integer>... params) {
		// Only the first argument list is used; further lists passed to execute are ignored.
		return mcAdHelper.getAdList(params[0], keyWord, appKey);
	}

	@Override
	protected void onPostExecute(List<AdModel> result) {
		getViewDelegate.updateMCAdView(result);
	}

}
