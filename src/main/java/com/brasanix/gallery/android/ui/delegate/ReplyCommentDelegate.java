package com.brasanix.gallery.android.ui.delegate;

/**
 * Callback for a reply tap on a comment, with the id of the post to reply to.
 */
public interface ReplyCommentDelegate {
	
	/**
	 * 设置回复消息点击
	 **/
	public void replyOnClick(int toReplyId);

	
}
