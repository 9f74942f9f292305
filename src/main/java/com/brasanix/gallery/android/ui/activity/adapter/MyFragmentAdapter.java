/*
 * Supplies the pages of a three-tab pager: position 0 is the love, 1 the comment and 2 the upload
 * fall-wall fragment, each created through newInstance, given the shared handler and cached by
 * position. The page count is whatever count the caller passes, independent of the three cases in
 * getItem. The cache is a static field, so every instance shares it and each three-argument
 * construction replaces it with an empty map.
 */
package com.brasanix.gallery.android.ui.activity.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brasanix.gallery.android.ui.activity.fragment.MyCommentFallWallFragment;
import com.brasanix.gallery.android.ui.activity.fragment.MyLoveFallWallFragment;
import com.brasanix.gallery.android.ui.activity.fragment.MyUploadFallWallFragment;

import java.util.HashMap;

public class MyFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Static, so it is shared by all instances and reachable from other classes; it stays null
     * until the three-argument constructor runs.
     */
    public static HashMap<Integer, Fragment> fragmentMap;
    private Handler handler;
    private int count;

    public MyFragmentAdapter(FragmentManager fm, Handler handler, int count) {
        this(fm);
        this.handler = handler;
        this.count = count;
        // Assigns the static field through this, discarding fragments cached by any earlier
        // instance.
        this.fragmentMap = new HashMap<Integer, Fragment>();
    }

    public MyFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Each tab fragment is created once and reused from the cache on later calls for the same
        // position.
        if (fragmentMap.get(Integer.valueOf(position)) == null){
            switch (position){
                case 0:
                    fragment = MyLoveFallWallFragment.newInstance();
                    ((MyLoveFallWallFragment)fragment).setHandler(handler);
                    fragmentMap.put(position, fragment);
                    break;
                case 1:
                    fragment = MyCommentFallWallFragment.newInstance();
                    ((MyCommentFallWallFragment)fragment).setHandler(handler);
                    fragmentMap.put(position, fragment);
                    break;
                case 2:
                    fragment = MyUploadFallWallFragment.newInstance();
                    ((MyUploadFallWallFragment)fragment).setHandler(handler);
                    fragmentMap.put(position, fragment);
                    break;
                // Any position other than 0, 1 or 2 returns null and caches nothing.
                default:
                    break;
            }
        } else {
            fragment = fragmentMap.get(Integer.valueOf(position));
        }
        return fragment;
    }



    @Override
    public int getCount() {
        return count;
    }

}
