/*
 * Callback that receives the current category position as an int.
 */
package com.brasanix.gallery.android.ui.delegate;

public interface CategoryDelegate {
	/**
	 * 获取当前分类位置
	 * @param currentPos
	 */
	public void getCategoryPosition(int currentPos);
}
