/*
 * Declares a single lookup that returns the forum key as a string.
 */
package com.brasanix.gallery.android.service;

public interface GalleryAdService {

    public String getForumKey();

}
