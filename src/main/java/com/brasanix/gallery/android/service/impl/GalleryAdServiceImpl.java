/*
 * Reads the forum key from the SharedPreferencesDB singleton for the stored Context on each call,
 * with no caching in this class.
 */
package com.brasanix.gallery.android.service.impl;

import android.content.Context;

import com.brasanix.gallery.android.db.SharedPreferencesDB;
import com.brasanix.gallery.android.service.GalleryAdService;

public class GalleryAdServiceImpl implements GalleryAdService {

    private Context context;

    public GalleryAdServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getForumKey() {
        return SharedPreferencesDB.getInstance(context).getForumKey();

    }

}
