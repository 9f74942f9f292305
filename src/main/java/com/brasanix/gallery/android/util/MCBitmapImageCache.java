/*
 * Loads images by URL through three tiers: an in-memory map, a file on disk and a download through
 * FileTransferService, all keyed by an MD5 hash of the URL. getInstance keeps one cache per
 * caller-chosen key, and every instance shares one pool of eight threads. loadAsync merges
 * concurrent requests for the same hash into one callback list, so only the first caller starts a
 * load. The pool task runs loadSync, removes the list under _lock and calls each callback with the
 * bitmap, which may be null. _lock guards _cache and _callbacks, which both the calling thread and
 * pool threads touch.
 */
package com.brasanix.gallery.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brasanix.gallery.android.service.FileTransferService;
import com.brasanix.gallery.android.service.impl.FileTransferServiceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCBitmapImageCache {

    /**
     * Relative to the base location from createFileDir; it ends with a separator so loadSync can
     * append the hash straight on as a file name.
     */
    public static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS + "gallery" +
            MCLibIOUtil.FS + "imageCache" + MCLibIOUtil.FS;
    
    /**
     * At most eight loads run at once across all instances; further requests wait in the pool's
     * queue.
     */
    public static ExecutorService originalThreadPool = Executors.newFixedThreadPool(8);
    private static Map<String, MCBitmapImageCache> _instanceMap = new HashMap<String, MCBitmapImageCache>();
    private final Object _lock = new Object();

    private static final long CACHE_TIMEOUT = 86400000L;

    public interface BitmapImageCallback {
        public void onImageLoaded(Bitmap imageBitmap, String url);
    }
    
    /**
     * Synchronized on the class so two threads asking for one key get the same instance; the
     * context from the first call for a key is the one kept.
     */
    public static synchronized MCBitmapImageCache getInstance(Context context,String key) {
        if (_instanceMap == null) {
            _instanceMap = new HashMap<String, MCBitmapImageCache>();
        }
        if (_instanceMap.get(key) == null) {
            _instanceMap.put(key, new MCBitmapImageCache(context));
        }
        return _instanceMap.get(key);
    }
    
    /**
     * Dropped instances lose their memory cache, but their files stay on disk, so new instances
     * find them again; loads already queued in old instances still finish and call back.
     */
    public static void clearInstanceMap() {
        if (_instanceMap == null) {
            _instanceMap = new HashMap<String, MCBitmapImageCache>();
        }else {
            _instanceMap.clear();
        }
    }

    /**
     * Null when the directory could not be made, in which case loadSync stores files in the app
     * cache directory instead.
     */
    private String imagePath = null;

    // in-memory cache of loaded images
    public HashMap<String, Bitmap> _cache;

    // table of requests in progress
    private HashMap<String, List<BitmapImageCallback>> _callbacks;

    private MCBitmapImageCache(Context context) {
        this.context = context;
        _cache = new HashMap<String, Bitmap>();
        _callbacks = new HashMap<String, List<BitmapImageCallback>>();
        imagePath = createFileDir();
    }

    private Context context;

    /**
     * The hash is both the map key and the file name, so one URL maps to the same file across
     * instances and runs; if MD5 is unavailable the raw URL is used as is.
     */
    public static String getHash(String url) {
        String hash;
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(url.getBytes());
            // BigInteger reads the digest as a signed number, so the hex text can start with '-'
            // and has no leading zeros; changing this encoding would stop existing files on disk
            // from being found.
            hash = new BigInteger(digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            hash = url;
        }
        return hash;
    }

    /**
     * A recycled bitmap found here is evicted and null returned, so the caller falls through to
     * the disk file instead of handing out an unusable bitmap.
     */
    private Bitmap bitmapFromCache(String url, String hash) {
        Bitmap bitmap = null;
        synchronized (_lock) {
            if (_cache.containsKey(hash)) {
                bitmap = _cache.get(hash);
                // This will prevent trying to use a recycled map.
                if (bitmap != null && bitmap.isRecycled()) {
                    _cache.remove(hash);
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Tries memory first, then the file, then a download followed by decoding that file; with no
     * memory hit, a cached file that fails to decode is deleted, fetched again and decoded once
     * more.
     */
    private Bitmap loadSync(String url, String hash) {
        Bitmap bitmap = null;
        try {
            bitmap = bitmapFromCache(url, hash);
            File file = null;

            // Must match the directory used when the file was written, or a cached file is missed
            // and fetched again.
            if (imagePath == null) {
                file = new File(context.getCacheDir(), hash);
            } else {
                file = new File(imagePath + hash);
            }

            if (bitmap == null) {
                if (file.exists()) {
                    bitmap = getBitmap(file.getAbsolutePath());
                    
                    if (bitmap == null) {
                        // Deleting the undecodable file makes the exists check below start a fresh
                        // download.
                        file.delete();
                    }
                }

                if (!file.exists()) {
                    FileTransferService fts = new FileTransferServiceImpl(
                            context);
                    fts.downloadFile(url, file);
                }

                if (file.exists()) {
                    // Skipped when the disk decode above already succeeded, so a good file is
                    // decoded only once.
                    if(bitmap == null){
                        bitmap = getBitmap(file.getAbsolutePath());
                        
                        if (bitmap == null) {
                            file.delete();
                        }
                    }
                }

                synchronized (_lock) {
                    // prevents a race condition
                    if (bitmap != null && !bitmap.isRecycled()) {
                        _cache.put(hash, bitmap);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is logged and swallowed; the caller gets whatever bitmap was loaded,
            // usually null.
            Log.e(getClass().getName(), ex.getMessage(), ex);
        }
        return bitmap;
    }

    public void loadAsync(final String url,
            final BitmapImageCallback callback) {
        // Null or empty URLs return without ever calling the callback.
        if (url == null || url.equals(""))
            return;
        final String hash = getHash(url);
        synchronized (_lock) {
            // plug into existing request?
            List<BitmapImageCallback> callbacks = _callbacks.get(hash);
            if (callbacks != null) {
                // A null callback still joins the request but adds nothing to be notified.
                if (callback != null) {
                    callbacks.add(callback);
                }
                return;
            }
            else {
                // request does not exist yet, create it
                List<BitmapImageCallback> newCallbacks = new ArrayList<BitmapImageCallback>();
                if (callback != null) {
                    newCallbacks.add(callback);
                }
                // The list is registered even when empty, so later callers for this hash join it
                // instead of starting a second download.
                _callbacks.put(hash, newCallbacks);
            }
        }

        Thread thread = new Thread(new Runnable() {
            public void run() {
                List<BitmapImageCallback> callbacks = null;
                // Runs outside _lock, so loads of other URLs and new registrations are not blocked
                // during disk or network work.
                Bitmap bitmap = loadSync(url, hash);
                synchronized (_lock) {
                    // remove all callbacks
                    callbacks = _callbacks.remove(hash);
                }
                // Callbacks run on a pool thread, not the UI thread; once the list is removed, a
                // new request for this hash starts a fresh load, which usually hits the memory
                // cache.
                for (BitmapImageCallback bitmapCallback : callbacks) {
                    bitmapCallback.onImageLoaded(bitmap, url);
                }
            }
        }, "BitmapImageCache loader: " + url);
        
        originalThreadPool.execute(thread);
    }

    /**
     * Returns null if the directory is missing and cannot be made.
     */
    private String createFileDir() {
        String baseLocation = MCLibIOUtil.getBaseLocalLocation(context);
        String imagePath = baseLocation
                + LOCAL_POSITION_DIR;
        if (!MCLibIOUtil.isDirExist(imagePath)) {
            boolean isMakeSucc = MCLibIOUtil.makeDirs(imagePath);
            if (!isMakeSucc) {
                imagePath = null;
            }
        }
        return imagePath;
    }

    /**
     * Returns null if the file cannot be opened or read, holds no decodable image, or decoding
     * runs out of memory.
     */
    private Bitmap getBitmap(String fileName) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            FileInputStream fs = null;
            try {
                fs = new FileInputStream(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fs != null) {
                try {
                    bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fs != null) {
                        try {
                            fs.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (OutOfMemoryError err) {
            // not enough memory to decode; the bitmap stays null
        }
        return bitmap;
    }

}
