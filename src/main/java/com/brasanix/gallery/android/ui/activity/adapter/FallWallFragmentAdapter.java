/*
 * Supplies one MCFallWallFragment per category to a ViewPager. Each fragment is configured with
 * the shared Handler, its category's board id and its position. Fragments are cached in a static
 * map keyed by position, so getItem builds each one once and returns the same instance after that.
 * The map is created anew by the three-argument constructor and is shared by every instance of
 * this class.
 */
package com.brasanix.gallery.android.ui.activity.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.ui.widget.MCFallWallFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment列表适配器
 */
public class FallWallFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<CategoryModel> categoryModels;
	private Handler handler;
	/**
	 * Static, so every adapter and any other code reading it share one cache. Each construction
	 * with categories replaces it with an empty map.
	 */
	public static HashMap<Integer, MCFallWallFragment> fragmentMap;
	/**
	 * This constructor leaves categoryModels and fragmentMap untouched, so getCount and getItem
	 * need them set up elsewhere first.
	 */
	public FallWallFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	public FallWallFragmentAdapter(FragmentManager fm,ArrayList<CategoryModel> categoryModels,Handler handler) {
		
		super(fm);
		
		
		this.categoryModels = categoryModels;
		
		this.handler = handler;
		
		fragmentMap = new HashMap<Integer,MCFallWallFragment>();
		
	}
	
	@Override
	public int getCount() {
		
		return categoryModels.size();
		
	}

	@Override
	public Fragment getItem(int position) {
	    // A fragment is made only on first request for a position; later calls return the cached
	    // one unchanged.
	    if (fragmentMap.get(position) == null) {
	    	MCFallWallFragment f = MCFallWallFragment.newInstance();
		
	    	f.setHandler(handler);
		
	    	f.setBoardId(categoryModels.get(position).getBoardId());
		
	    	f.setCurrentPosition(position);
		
	    	fragmentMap.put(position, f);
	    }
		return fragmentMap.get(position);
	}

	public ArrayList<CategoryModel> getCategoryModels() {
		
		return categoryModels;
		
	}

	/**
	 * Existing cached fragments keep the board ids they were created with; only positions not yet
	 * cached use the new list.
	 */
	public void setCategoryModels(ArrayList<CategoryModel> categoryModels) {
		
		this.categoryModels = categoryModels;
		
	}

	public Handler getHandler() {
		
		return handler;
		
	}

	/**
	 * Only fragments created after this call receive the new handler.
	 */
	public void setHandler(Handler handler) {
		
		this.handler = handler;
		
	}
}
