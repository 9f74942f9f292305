package com.brasanix.ad.android.ui.activity.delegate;

import java.util.List;

/**
 * Gives MCAdExhibitionHelper.setAdapterHolder the content of the page a list row belongs to.
 */
public interface MCAdGetDataDelegate {

	/**
	 * @return the items of the current page; never null
	 */
	@SuppressWarnings("rawtypes")
	public List getCurrentPageContentList();

}
