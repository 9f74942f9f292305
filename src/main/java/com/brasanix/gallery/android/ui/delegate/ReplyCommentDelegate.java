package com.brasanix.gallery.android.ui.delegate;

/**
 * Callback for a reply tap on the comment at the given list position.
 */
public interface ReplyCommentDelegate {
	
	/**
	 * 设置回复消息点击
	 **/
	public void replyOnClick(int position);

	
}
