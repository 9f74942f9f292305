package com.brasanix.gallery.android.util;

import android.content.Context;

/**
 * Finds resource ids by name in the application's package, so the code needs no R class.
 */
public class MCGalleryResource {

    private static MCGalleryResource galleryResource;

    private Context context;

    private String packageName;

    private MCGalleryResource(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }

    /**
     * Keeps one instance on the application context; a new one is made when the application
     * changes.
     */
    public static synchronized MCGalleryResource getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (galleryResource == null || galleryResource.context != appContext) {
            galleryResource = new MCGalleryResource(appContext);
        }
        return galleryResource;
    }

    private int getResourceId(String name, String type) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public int getViewId(String name) {
        return getResourceId(name, "id");
    }

    public int getStringId(String name) {
        return getResourceId(name, "string");
    }

    public int getDrawableId(String name) {
        return getResourceId(name, "drawable");
    }

    public int getLayoutId(String name) {
        return getResourceId(name, "layout");
    }

    public int getColorId(String name) {
        return getResourceId(name, "color");
    }

    public int getAnimId(String name) {
        return getResourceId(name, "anim");
    }

    public int getDimenId(String name) {
        return getResourceId(name, "dimen");
    }
}
