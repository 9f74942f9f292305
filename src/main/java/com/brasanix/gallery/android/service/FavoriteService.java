/*
 * Declares paging of the user's favorites and adding or removing a topic, identified by topic and
 * board ids.
 */
package com.brasanix.gallery.android.service;

import com.brasanix.gallery.android.model.ImageInfoModel;

import java.util.List;

public interface FavoriteService {

    public List<ImageInfoModel> getUserFavoriteList(int currentPage, int pageSize);

    public boolean addFavoriteTopic(long topicId, long boardId);

    public boolean delFavoriteTopic(long topicId, long boardId);
}
