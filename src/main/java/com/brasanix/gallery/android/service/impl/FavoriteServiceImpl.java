/*
 * Implements adding and removing favorites by calling the REST requester with the stored Context
 * and the topic and board ids, then turning its JSON reply into a boolean via
 * GalleryServiceImplHelper.parseSuccessModel.
 */
package com.brasanix.gallery.android.service.impl;

import android.content.Context;

import com.brasanix.gallery.android.api.GalleryRestfulApiRequester;
import com.brasanix.gallery.android.model.ImageInfoModel;
import com.brasanix.gallery.android.service.FavoriteService;
import com.brasanix.gallery.android.service.impl.helper.GalleryServiceImplHelper;

import java.util.List;

public class FavoriteServiceImpl implements FavoriteService {

    private Context context;

    public FavoriteServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public List<ImageInfoModel> getUserFavoriteList(int currentPage, int pageSize) {
        return null;
    }

    @Override
    public boolean addFavoriteTopic(long topicId, long boardId) {
        // Topic id comes before board id here, as in the interface, and the requester receives
        // them in that order.
        String jsonStr = GalleryRestfulApiRequester
                .addFavoriteTopic(context, topicId, boardId);
        return GalleryServiceImplHelper.parseSuccessModel(jsonStr);
    }

    @Override
    public boolean delFavoriteTopic(long topicId, long boardId) {
        String jsonStr = GalleryRestfulApiRequester
                .delFavoriteTopic(context, topicId, boardId);
        return GalleryServiceImplHelper.parseSuccessModel(jsonStr);
    }

}
