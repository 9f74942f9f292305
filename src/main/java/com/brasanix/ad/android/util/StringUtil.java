/*
 * Computes an MD5 hex digest of a string, for file names derived from urls.
 */
package com.brasanix.ad.android.util;

import java.security.MessageDigest;

public class StringUtil {

	/**
	 * Lower-case hex MD5 (32 characters) of the UTF-8 bytes of str; used as the file name of a
	 * downloaded apk.
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// & 0xff turns the signed byte into 0-255. A value under 16 gives one digit, which
				// is padded with 0, so 0x0a becomes "0a".
				String hex = Integer.toHexString(digest[i] & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			// A null str throws NullPointerException, which is wrapped in a RuntimeException like
			// any other failure.
			throw new RuntimeException(e);
		}
	}

}
