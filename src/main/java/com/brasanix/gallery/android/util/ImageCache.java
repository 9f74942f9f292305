/*
 * Loads remote images as Drawables through three tiers: a weakly referenced in-memory map, a file
 * on disk named by the URL's MD5 hash, and a download through FileTransferService. loadAsync is
 * the entry point. It groups concurrent requests for the same URL under one hash so that only one
 * background thread loads it, then delivers the result to every waiting callback on that thread.
 * Both maps are guarded by _lock, and the single instance keeps the Context from the first
 * getInstance call.
 */
package com.brasanix.gallery.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.brasanix.gallery.android.service.FileTransferService;
import com.brasanix.gallery.android.service.impl.FileTransferServiceImpl;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageCache{

	private static ImageCache _instance = null;

	private final Object _lock = new Object();

	private static final long CACHE_TIMEOUT = 86400000L; // one day - 24 * 60 * 60 * 1000 millisecond

	private String imagePath = null;
	/**
	 * Weak references let the garbage collector reclaim drawables; entries whose drawable was
	 * collected are removed on the next lookup.
	 */
	private HashMap<String, WeakReference<Drawable>> _cache = new HashMap<String, WeakReference<Drawable>>();
	/**
	 * A key is present exactly while a load for that hash is running, and its list holds the
	 * callbacks to notify.
	 */
	private HashMap<String, List<ImageCallback>> _callbacks = new HashMap<String, List<ImageCallback>>();

	private Context context;

	public static synchronized ImageCache getInstance(Context context) {
		if (ImageCache._instance == null) {
			ImageCache._instance = new ImageCache(context);
		}
		return ImageCache._instance;
	}

	private ImageCache(Context context) {
		this.context = context;
		imagePath = createFileDir();
	}

	/**
	 * Hex text of the MD5 digest of the URL bytes, used as cache key and file name; the raw URL is
	 * used instead if MD5 is unavailable.
	 */
	public static String getHash(String url) {
		String hash;
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(url.getBytes());
			BigInteger bi = new BigInteger(m.digest());
			hash = bi.toString(16);
		} catch (NoSuchAlgorithmException ex) {
			hash = url;
		}
		return hash;
	}

	private Drawable drawableFromCache(String url, String hash) {
		Drawable drawable = null;
		synchronized (_lock) {
			if (_cache.containsKey(hash)) {
				WeakReference<Drawable> ref = _cache.get(hash);
				if (ref != null) {
					drawable = ref.get();
					if (drawable == null) {
						_cache.remove(hash);
					}
				}
			}
		}
		return drawable;
	}

	private Drawable loadSync(String url, String hash) {
		Drawable drawable = null;
		try {
			drawable = drawableFromCache(url, hash);

			File file = null;
			// Falls back to the app's cache directory when the image directory could not be
			// created.
			if(imagePath==null) {
				file = new File(context.getCacheDir(), hash);
			}else {
				file = new File(imagePath + hash);
			}
			if (drawable == null) {
				// 从本地读
				if (file.exists()) {
					drawable = Drawable.createFromPath(file.getAbsolutePath());
					// An undecodable file is deleted so that the next step downloads it again.
					if (drawable == null) {
						file.delete();
					}
				}
				// 从网络读
				if (!file.exists()) {
					FileTransferService fts = new FileTransferServiceImpl(
								context);
					fts.downloadFile(url, file);
				}

				// 读缓存
				if (file.exists() && drawable == null) {
					drawable = Drawable.createFromPath(file.getAbsolutePath());
					if (drawable == null) {
						file.delete();
					}
				}

				synchronized (_lock) {
					if (drawable != null) {
						_cache.put(hash, new WeakReference<Drawable>(drawable));
					}
				}
			}
		} catch (Exception ex) {
			// Any failure is logged, and the method returns whatever drawable it had, which may be
			// null.
			Log.e(this.getClass().getName(), ex.getMessage(), ex);
		}
		return drawable;
	}

	public void loadAsync(final String url, final ImageCallback callback) {
		if(url==null||url.equals("")) {
			return;
		}
		final String hash = getHash(url);

		synchronized (_lock) {
			List<ImageCallback> callbacks = _callbacks.get(hash);
			// A load for this hash is already running, so the callback joins its list and no new
			// thread starts.
			if (callbacks != null) {
				if (callback != null) {
					callbacks.add(callback);
				}
				return;
			}

			callbacks = new ArrayList<ImageCallback>();
			if (callback != null) {
				callbacks.add(callback);
			}
			_callbacks.put(hash, callbacks);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadSync(url, hash);
				List<ImageCallback> callbacks;
				synchronized (_lock) {
					// Removing the list under the lock ends the grouping, so a request arriving
					// after this starts a fresh load. Callbacks run on this loader thread, not the
					// UI thread, and receive null on failure.
					callbacks = _callbacks.remove(hash);
				}
				for (ImageCallback iter : callbacks) {
					iter.onImageLoaded(drawable, url);
				}
			}
		}, "ImageCache loader: " + url).start();
	}

	/**
	 * Replaces every "xgsize" placeholder with the resolution; for example, ".../a_xgsize.jpg"
	 * with "200x200" gives ".../a_200x200.jpg".
	 */
	public static String formatUrl(String url, String resolution) {
		if (url == null) {
			return "";
		}
		if (resolution == null) {
			return url;
		}

		return url.replace("xgsize", resolution);
	}

	public interface ImageCallback {
		public void onImageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private String createFileDir() {
		String baseLocation = MCLibIOUtil.getBaseLocalLocation(context);
		// Uses the same relative directory as ImageLoaderUtil, but under
		// MCLibIOUtil.getBaseLocalLocation; a null result makes loadSync use the cache directory
		// instead.
		String imagePath = baseLocation+ImageLoaderUtil.LOCAL_POSITION_DIR;
		if(!MCLibIOUtil.isDirExist(imagePath)) {
			boolean isMakeSucc = MCLibIOUtil.makeDirs(imagePath);
			if(!isMakeSucc) {
				imagePath = null;
			}
		}

		return imagePath;
	}
}
