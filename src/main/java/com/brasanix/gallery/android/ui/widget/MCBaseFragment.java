/*
 * Base fragment that shows short toasts, taking either a string resource looked up by name or
 * literal text.
 */
package com.brasanix.gallery.android.ui.widget;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.brasanix.gallery.android.util.MCGalleryResource;

public class MCBaseFragment extends Fragment {
	
	/**
	 * 资源文件.
	 */
    private MCGalleryResource galleryResource;
    
	MCBaseFragment(){
    }
	/**
	 * 通过资源 Id获得错误提示并显示 Toast
	 * 
	 * @param warnMessId
	 *            资源Id
	 */
	protected void warnMessageById(String warnMessId) {

		// The resource helper is fetched for the current activity on every call, so it works only
		// while the fragment is attached.
		galleryResource = MCGalleryResource.getInstance(getActivity());
		// The int id picks Toast's resource overload, which resolves the text from resources.
		Toast.makeText(getActivity(), galleryResource.getStringId(warnMessId),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 根据字符串直接提示用户
	 * 
	 * @param str
	 *            要提示的内容
	 */
	protected void warnMessageByStr(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}
	
}
