package com.brasanix.gallery.android.ui.delegate;

/**
 * Callback for a reply tap on a notice item, with its board, topic and the reply it answers.
 */
public interface PostsNoticeDelegate {
	
	/**
	 * 设置回复消息点击
	 **/
	public void replyOnClick(int boardId, int topicId, int toReplyId);
	
}
