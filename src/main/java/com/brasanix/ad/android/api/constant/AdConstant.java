/*
 * Status codes for ad replies. CHECK_AD and RS_FAIL are both zero.
 */
package com.brasanix.ad.android.api.constant;

public interface AdConstant {

	public static final int CHECK_AD = 0;

	public static final int RS_FAIL = 0;

	public static final int RS_SUCC = 1;
	
	public static final int HAVE_NO_AD = -1;
	
	public static final int HAVE_AD = 1;
}
