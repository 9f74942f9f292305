/*
 * Hosts a personal-info fragment with a registration/login fragment layered over it in one
 * container, showing the login fragment whenever no user is logged in. Both fragments are created
 * in initViews and added in onCreate. They are toggled on resume and through the login and logout
 * callbacks, and logout is also forwarded to the listener held in MCGalleryModelCache.
 */
package com.brasanix.gallery.android.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.brasanix.gallery.android.constant.MCConstant;
import com.brasanix.gallery.android.constant.MCGalleryModelCache;
import com.brasanix.gallery.android.ui.activity.fragment.PersonalInfoFragment;
import com.brasanix.gallery.android.ui.activity.fragment.RegLoginFragment;
import com.brasanix.gallery.android.ui.activity.service.LoginInterceptor;

public class SetActivity extends BaseFragmentActivity implements MCConstant,
        RegLoginFragment.RegLoginListener, PersonalInfoFragment.LoginOutListener {

    private Handler handler = new Handler();

    private RegLoginFragment regLoginFragment;
    private PersonalInfoFragment personalInfoFragment;
    private RelativeLayout fragmentContainer;

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setContentView(galleryResource
                .getLayoutId("mc_gallery_set_activity"));
        fragmentContainer = (RelativeLayout) findViewById(galleryResource.getViewId("mc_gallery_fragment_container"));
        regLoginFragment = new RegLoginFragment();
        regLoginFragment.setRegLoginListener(this);
        
        personalInfoFragment  = new PersonalInfoFragment();
        personalInfoFragment.setLoginOutListener(this);
    }

    @Override
    protected void initWidgetActions() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentContainer is only assigned in initViews, so these calls rely on super.onCreate
        // having run it; the login fragment is added last, on top of the info fragment.
        addFragment(fragmentContainer.getId(), personalInfoFragment);
        addFragment(fragmentContainer.getId(), regLoginFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume so a login or logout made elsewhere updates which fragment is
        // visible.
        if(!LoginInterceptor.isLogin(this)){
            showFragment(regLoginFragment);
        }else {
            hideFragment(regLoginFragment);
        }
    }

    @Override
    public void loginSuccess() {
        hideFragment(regLoginFragment);
    }

    @Override
    public void loginOut() {
        showFragment(regLoginFragment);
        // The listener is optional; it is notified only when one has been set.
        if(MCGalleryModelCache.getInstance().getSetActivityListener() != null){
            MCGalleryModelCache.getInstance().getSetActivityListener().logOut();
        }
    }
}
