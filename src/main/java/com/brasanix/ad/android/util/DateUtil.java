/*
 * Formats the current time for reports.
 */
package com.brasanix.ad.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss", e.g. "2013-05-02 14:03:09"; stored as dl_time and
	 * sent as date in the download and activation reports.
	 */
	public static String getGenericCurrentTime() {
		// Locale.US keeps ASCII digits whatever the device locale; the time is in the device's
		// default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return format.format(new Date());
	}

}
