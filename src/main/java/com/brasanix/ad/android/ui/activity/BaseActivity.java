/*
 * Base for the ad activities. onCreate requests the progress window feature, loads the shared
 * MCAdResource, then runs the initData, initViews and initWidgetActions hooks in that order.
 * onResume re-checks the exhibition receiver, and the warn helpers show short toasts.
 */
package com.brasanix.ad.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.util.MCAdResource;

public abstract class BaseActivity extends Activity {

	protected MCAdResource adResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which subclasses call from
		// initViews, so it comes ahead of the hooks.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		// Subclass hooks look up layouts, views and strings through adResource, so it must be set
		// before they run.
		this.adResource = MCAdResource.getInstance(BaseActivity.this);
		initData();
		initViews();
		initWidgetActions();
		
	}
	
	protected  void onStart(){
		super.onStart();		
	}
	
	protected void onResume() {
		super.onResume();
		MCAdExhibitionHelper.checkReceiver(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();		
	}
	
	protected abstract void initData();

	protected abstract void initViews();

	protected abstract void initWidgetActions();
	
	/**
	 * warnMessId is a resource name, which adResource resolves to a string id.
	 */
	protected void warnMessageById(String warnMessId) {
		Toast.makeText(BaseActivity.this, adResource.getStringId(warnMessId),
				Toast.LENGTH_SHORT).show();
	}
	
	protected void warnMessageByStr(String str) {
		Toast.makeText(BaseActivity.this, str,Toast.LENGTH_SHORT).show();
	}
	
}
