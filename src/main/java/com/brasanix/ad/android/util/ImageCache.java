/*
 * Wraps the gallery image cache in a lazily created singleton. It adapts that cache's callback
 * interface to this package's ImageCallback, so ad code depends only on this class.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Ad image loading. Loading and caching (memory, disk, download) are handed on to the app's
 * com.brasanix.gallery.android.util.ImageCache; this class keeps the ad SDK's own callback type
 * and the ad url format.
 */
public class ImageCache {

	private static ImageCache _instance = null;

	private com.brasanix.gallery.android.util.ImageCache imageCache;

	private ImageCache(Context context) {
		// The first caller's context builds the wrapped cache; later contexts passed to this
		// getInstance are ignored.
		imageCache = com.brasanix.gallery.android.util.ImageCache.getInstance(context);
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (_instance == null) {
			_instance = new ImageCache(context);
		}
		return _instance;
	}

	/**
	 * Loads url on a worker thread and calls callback there with the drawable (null when the
	 * load failed). A null or empty url is ignored.
	 */
	public void loadAsync(String url, final ImageCallback callback) {
		imageCache.loadAsync(url, new com.brasanix.gallery.android.util.ImageCache.ImageCallback() {

			@Override
			public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
				// Called on the loader's thread, so a callback that touches views must post to the
				// UI thread.
				callback.onImageLoaded(imageDrawable, imageUrl);
			}
		});
	}

	/**
	 * The url of an ad image in the given size ("320x50", "160x50", "320x380"): the size token
	 * "xgsize" in pu is replaced by size, as for the gallery's images. A null pu gives "".
	 */
	public static String formatAdUrl(String pu, String size) {
		// Example: a pu containing xgsize with size "320x50" gets "320x50" in its place.
		return com.brasanix.gallery.android.util.ImageCache.formatUrl(pu, size);
	}

	public interface ImageCallback {
		public void onImageLoaded(Drawable imageDrawable, String imageUrl);
	}

}
