package com.brasanix.gallery.android.ui.delegate;

/**
 * Callback for a tap on an image. It receives that image's URL.
 */
public interface ImageInfoDelegate {
	
	/**
	 * 图片点击方法
	 * @param url
	 */
	public void imgClick(String url);

}
