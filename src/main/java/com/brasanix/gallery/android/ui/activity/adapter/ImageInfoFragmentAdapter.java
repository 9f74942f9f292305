/*
 * Supplies one MCImageInfoFragment per GalleryModel to a view pager through
 * FragmentStatePagerAdapter, caching each created fragment by position in fragmentMap until
 * destroyItem removes it. Non-ad items get the handler, the item's ratio and URL, and the
 * delegate; ad items get only the constructor arguments shared with them. getCount follows the
 * current list's size.
 */
package com.brasanix.gallery.android.ui.activity.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.gallery.android.model.GalleryModel;
import com.brasanix.gallery.android.ui.delegate.ImageInfoDelegate;
import com.brasanix.gallery.android.ui.widget.MCFallWallFragment;
import com.brasanix.gallery.android.ui.widget.MCImageInfoFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageInfoFragmentAdapter extends FragmentStatePagerAdapter {

    private ArrayList<GalleryModel> galleryModels;
    private Handler handler;
    /**
     * Per-position cache so repeated getItem calls for a live page return the same fragment
     * instance.
     */
    private HashMap<Integer, MCImageInfoFragment> fragmentMap;
    private ImageInfoDelegate imageInfoDelegate;
    private MCFallWallFragment fallWallFragment;
    private MCAdHelper mcAdHelper;

    public ImageInfoFragmentAdapter(FragmentManager fm, ArrayList<GalleryModel> galleryModels, Handler handler, ImageInfoDelegate imageInfoDelegate, MCAdHelper mcAdHelper, MCFallWallFragment fallWallFragment) {
        // Delegates to the one-argument constructor for the super call; that constructor alone
        // leaves the list and cache null, so getItem and getCount need this one.
        this(fm);
        this.galleryModels = galleryModels;
        this.handler = handler;
        this.fragmentMap = new HashMap<Integer, MCImageInfoFragment>();
        this.imageInfoDelegate = imageInfoDelegate;
        this.fallWallFragment = fallWallFragment;
        this.mcAdHelper = mcAdHelper;
    }

    public ImageInfoFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        MCImageInfoFragment f = null;
        // A fragment is built only on a cache miss; a cached position returns its existing
        // fragment even if the list has changed since.
        if (fragmentMap.get(position) == null) {
            GalleryModel galleryModel = galleryModels.get(position);
            // Ad items skip the handler, ratio, URL and delegate setup, so their fragments rely
            // only on the model passed to the constructor.
            if (!galleryModel.isAd()){
                f = new MCImageInfoFragment(fallWallFragment, mcAdHelper, galleryModel);
                f.setHandler(handler);
                f.setRatio(galleryModels.get(position).getRatio());
                f.setUrl(galleryModels.get(position).getUrl());
                f.setImageInfoDelegate(imageInfoDelegate);
            } else {
                f = new MCImageInfoFragment(fallWallFragment, mcAdHelper, galleryModel);
            }
            fragmentMap.put(position, f);
        }
        return  fragmentMap.get(position);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cache entry is dropped first, so the next getItem for this position builds a new
        // fragment instead of returning one whose page was torn down.
        fragmentMap.remove(position);
        super.destroyItem(container, position, object);
    }
    @Override
    public int getCount() {
        return galleryModels.size();
    }


    public ArrayList<GalleryModel> getGalleryModels() {
        return galleryModels;
    }

    public void setGalleryModels(ArrayList<GalleryModel> galleryModels) {
        // Swapping the list does not clear fragmentMap, so fragments already cached for a position
        // stay as they are until destroyed.
        this.galleryModels = galleryModels;
    }

}
