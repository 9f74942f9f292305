/*
 * Lazily creates one process-wide Typeface from the app's assets at typeFacePath and hands it out
 * through a single shared instance. That instance keeps the Context passed on the first
 * getInstance call, and contexts passed later are ignored.
 */
package com.brasanix.gallery.android.ui.widget;

import android.content.Context;
import android.graphics.Typeface;

public class MCTypeFace {

	private Context context;
	private static Typeface typeFace;
	private static MCTypeFace myTypeFace;
	public static String typeFacePath = "fonts/chinese_xingkai.ttf";
	public static String editTypeFacePath = "fonts/chinese_xingkai.ttf";
	public static String buttonTypeFacePath = "fonts/chinese_xingkai.ttf";
	
	public MCTypeFace(Context context) {
		this.context  = context;
	}
	
	public static MCTypeFace getInstance(Context context){
		if (myTypeFace==null) {
			myTypeFace = new MCTypeFace(context);
		}
		return myTypeFace;
	}

	protected Typeface getTypeFace() {
		try {
			if (typeFace==null) {
				// If loading throws, the exception is swallowed and null is returned, and the next
				// call tries again.
				typeFace = Typeface.createFromAsset(context.getAssets(), typeFacePath);
			}
		} catch (Exception e) {
		}
		return typeFace;
	}
	
}
