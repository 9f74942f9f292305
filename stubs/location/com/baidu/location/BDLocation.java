/*
 * Stand-in for the Baidu location SDK (locSDK), which cannot be had here: it hands on to
 * android.location.LocationManager. Only the members the app's LocationUtil uses exist.
 */
package com.baidu.location;

/**
 * One location result. Coordinates are the ones android.location gives (WGS84). No address is
 * looked up, so getAddrStr() is null.
 */
public class BDLocation {

	/** a GPS fix */
	public static final int TypeGpsLocation = 61;

	/** no fix could be had: no provider, no permission or the time-out passed */
	public static final int TypeCriteriaException = 62;

	/** the network was needed but failed */
	public static final int TypeNetWorkException = 63;

	/** a network (cell/wifi) fix */
	public static final int TypeNetWorkLocation = 161;

	/** the location server failed */
	public static final int TypeServerError = 167;

	private int locType;

	private double latitude;

	private double longitude;

	private String addrStr;

	BDLocation(int locType, double latitude, double longitude, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

}
