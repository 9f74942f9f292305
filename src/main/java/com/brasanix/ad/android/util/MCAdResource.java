/*
 * Resolves resource ids by name for the ad SDK from one cached Resources and package name.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up the ad SDK's resources by name in the application's package, so the SDK needs no
 * compiled R class of its own. An unknown name gives 0.
 */
public class MCAdResource {

	private static MCAdResource adResource;

	private Resources resources;

	private String packageName;

	private MCAdResource(Context context) {
		this.resources = context.getResources();
		this.packageName = context.getPackageName();
	}

	public static synchronized MCAdResource getInstance(Context context) {
		if (adResource == null) {
			// Keeps the application context's resources, so the static field holds no activity.
			adResource = new MCAdResource(context.getApplicationContext());
		}
		return adResource;
	}

	public int getLayoutId(String name) {
		return getId(name, "layout");
	}

	public int getViewId(String name) {
		return getId(name, "id");
	}

	public int getStringId(String name) {
		return getId(name, "string");
	}

	private int getId(String name, String type) {
		// Looked up by name at run time on every call. A misspelt name returns 0, which later
		// fails as an invalid id.
		return resources.getIdentifier(name, type, packageName);
	}

}
