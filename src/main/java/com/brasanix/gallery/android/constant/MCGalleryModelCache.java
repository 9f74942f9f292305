/*
 * Provides one lazily created instance that holds a SetActivityListener, and declares listener
 * interfaces for gallery list, detail and home button events. getInstance builds the instance on
 * its first call, and callers then set and read the listener through the accessors. The only
 * instance state is that listener reference and a tag string; no field here holds the other
 * interfaces.
 */
package com.brasanix.gallery.android.constant;

import com.brasanix.gallery.android.model.GalleryModel;

import java.util.List;

public class MCGalleryModelCache {
    
    private static MCGalleryModelCache  mCGalleryModelCache = null;
    private SetActivityListener setActivityListener;
    private String TAG = "MCGalleryModelCache";
    /**
     * 此接口是用于当前列表点击imageview大小模式
     *
     */
    public interface ImageZoomListener {
        void imageZoomSizeChange(List<GalleryModel> galleryModels);
    }
    
    /**
     * 此接口是用于活动详情发生变化之后进行相关的列表的更新
     */
    public interface GalleryModeCacheListener {
        void galleryModelsChaged(List<GalleryModel> galleryModels, int currentPosition);
        
        void onPageChange(int currentPosition);
    }
    
    /**
     * home按钮部分事件处理
     */
    public interface HomeButtonClickListener{
        void homeBtnClick();
    }
    
    /**
     * 设置activity 
     */
    public interface SetActivityListener {
        void logOut();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MCGalleryModelCache getInstance(){
        if(mCGalleryModelCache == null){
            mCGalleryModelCache = new MCGalleryModelCache();
        }
        return mCGalleryModelCache;
    }

    public SetActivityListener getSetActivityListener() {
        return setActivityListener;
    }

    /**
     * Replaces any earlier listener, and passing null clears it.
     */
    public void setSetActivityListener(SetActivityListener setActivityListener) {
        this.setActivityListener = setActivityListener;
    }

    
    
}
