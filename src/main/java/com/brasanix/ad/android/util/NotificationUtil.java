/*
 * Keeps a process-wide map from download url to notification id, with synchronized methods so
 * download threads can share it.
 */
package com.brasanix.ad.android.util;

import com.brasanix.ad.android.constant.MCAdConstant;

import java.util.HashMap;

/**
 * Hands out one notification id per download url, from NOTIFICATION_DEFAULT_ID up to
 * NOTIFICATION_MAX_ID and then round again, and remembers it so a new try of the same url can
 * reuse its notification.
 */
public class NotificationUtil implements MCAdConstant {

	private static NotificationUtil notificationUtil;

	private HashMap<String, Integer> idMap = new HashMap<String, Integer>();

	/**
	 * Starts one below the first id, so the first add returns NOTIFICATION_DEFAULT_ID.
	 */
	private int lastId = NOTIFICATION_DEFAULT_ID - 1;

	public static synchronized NotificationUtil getNotification() {
		if (notificationUtil == null) {
			notificationUtil = new NotificationUtil();
		}
		return notificationUtil;
	}

	/**
	 * The id given to url before, or -1.
	 */
	public synchronized int get(String url) {
		Integer id = idMap.get(url);
		return id == null ? -1 : id.intValue();
	}

	/**
	 * Gives url a new id and returns it.
	 */
	public synchronized int add(String url) {
		lastId++;
		if (lastId > NOTIFICATION_MAX_ID) {
			lastId = NOTIFICATION_DEFAULT_ID;
		}
		// Adding a url again gives it a new id and overwrites its old entry. After the wrap, ids
		// still held by other urls are handed out again.
		idMap.put(url, Integer.valueOf(lastId));
		return lastId;
	}

}
