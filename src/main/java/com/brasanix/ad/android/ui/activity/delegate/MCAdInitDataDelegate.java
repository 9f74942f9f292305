/*
 * Callback contract that a loading task calls in three steps, one per AsyncTask phase.
 */
package com.brasanix.ad.android.ui.activity.delegate;

import java.util.List;

/**
 * The steps of a screen that loads a page of content and the ads that go with it: before the
 * load, in the background once the page is there (request the page's ads), and on the UI thread
 * afterwards.
 */
public interface MCAdInitDataDelegate {

	/**
	 * First step, before the page content is requested.
	 */
	public void initDataOnPreExecute();

	/**
	 * @param currentPageContentList the content of the page just loaded
	 * @param page the page number
	 */
	public void getDataDoInBackground(List<?> currentPageContentList, int page);

	public void updateDataOnPostExecute(List<?> currentPageContentList);

}
