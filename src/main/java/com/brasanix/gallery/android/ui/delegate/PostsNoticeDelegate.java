package com.brasanix.gallery.android.ui.delegate;

/**
 * Callback for a reply tap on a notice item, with its post, user and list position.
 */
public interface PostsNoticeDelegate {
	
	/**
	 * 设置回复消息点击
	 **/
	public void replyOnClick(int postsId, int userId, int position);
	
}
