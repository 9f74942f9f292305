package com.brasanix.ad.android.ui.activity.delegate;

import com.brasanix.ad.android.model.AdModel;

import java.util.List;

/**
 * Receives the ads fetched by MCAdGetDataAsyncTask, on the UI thread.
 */
public interface MCAdGetViewDelegate {

	/**
	 * @param adList the ads of the requested positions, or null when there are none
	 */
	public void updateMCAdView(List<AdModel> adList);

}
