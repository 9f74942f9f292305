/*
 * Resolution strings in WIDTHxHEIGHT form plus an original marker, and a default page size of 30,
 * the same value as MCConstant.DEFAULT_PAGE_SIZE.
 */
package com.brasanix.gallery.android.constant;

public interface MCGalleryConstant {
	String RESOLUTION_ORIGINAL = "original";
	String RESOLUTION_50X50 = "50x50";
	String RESOLUTION_60X60 = "60x60";
	String RESOLUTION_100X100 = "100x100";
	String RESOLUTION_200x200 = "200x200";
	String RESOLUTION_320X480 = "320x480";
	String RESOLUTION_480x800 = "480x800";
	String RESOLUTION_640x960 = "640x960";
	String RESOLUTION_240X320 = "240x320";
	int DEFAULT_PAGE_SIZE = 30;
}
