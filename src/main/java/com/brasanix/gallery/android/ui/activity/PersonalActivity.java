/*
 * Account centre screen that swaps two fragments inside one container. Each time the screen
 * resumes, it checks LoginInterceptor.isLogin and shows either the registration/login fragment or
 * the "my" fragment. The login fragment reports success through loginSuccess. MCGalleryModelCache
 * reports logout through logOut, which removes the "my" fragment so that the next login builds a
 * fresh one.
 */
package com.brasanix.gallery.android.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.constant.MCGalleryModelCache;
import com.brasanix.gallery.android.ui.activity.fragment.MyFragment;
import com.brasanix.gallery.android.ui.activity.fragment.RegLoginFragment;
import com.brasanix.gallery.android.ui.activity.service.LoginInterceptor;
import com.brasanix.gallery.android.util.MCLogUtil;

/**
 * 功能描述: 账户中心
 */
public class PersonalActivity extends BaseFragmentActivity implements
		MCConstant, RegLoginFragment.RegLoginListener, MCGalleryModelCache.SetActivityListener{

	private RelativeLayout fragmentContainer;

	private RegLoginFragment regLoginFragment;
	
	private MyFragment myFragment = null;
	
	
	private Handler handler = new Handler();

	@Override
	protected void initData() {
		// Registers this activity with the cache singleton so that logOut calls arrive here.
		MCGalleryModelCache.getInstance().setSetActivityListener(this);
	}

	@Override
	protected void initViews() {
		setContentView(galleryResource.getLayoutId("mc_gallery_personal_activity"));
		fragmentContainer = (RelativeLayout) findViewById(galleryResource
				.getViewId("mc_gallery_fragment_container"));
		regLoginFragment = new RegLoginFragment();
		regLoginFragment.setRegLoginListener(this);
		
		
		myFragment = new MyFragment();
		// The same Handler, created when the activity is built, is handed to every MyFragment this
		// activity creates.
		myFragment.setHandler(handler);
	}
	

	@Override
	protected void initWidgetActions() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs fragmentContainer from initViews. Only the login fragment is added here; the "my"
		// fragment is added later by loginSuccess.
		addFragment(fragmentContainer.getId(), regLoginFragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!LoginInterceptor.isLogin(this)) {
			MCLogUtil.e("tag", "\u6ca1\u767b\u9646");
			showFragment(regLoginFragment);
			// myFragment is null after logOut, so the check skips hiding a fragment that was
			// already removed.
			if (myFragment!=null) {
				hideFragment(myFragment);
			}
			
		} else {
			MCLogUtil.e("tag", "\u767b\u9646");
			loginSuccess();

		}
	}
	@Override
	public void loginSuccess() {
		hideFragment(regLoginFragment);
		// Rebuilds the fragment when logOut has cleared it, and gives it the shared Handler again.
		if (myFragment==null) {
			myFragment = new MyFragment();
			myFragment.setHandler(handler);
		}
		
		addFragment(fragmentContainer.getId(), myFragment);
		showFragment(myFragment);
	}
	
	/**
	 * 移除当前Activity中“我”的Fragment
	 */
	protected void removeMyFragment(){
		if (myFragment!=null) {
			removeFragment(myFragment);
			// Nulling the field makes the next loginSuccess create a new MyFragment instead of
			// reusing the removed one.
			myFragment = null;
		}
	}
	
	@Override
	public void logOut() {
		removeMyFragment();
	}

}
