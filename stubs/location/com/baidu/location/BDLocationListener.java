/*
 * Stand-in for the Baidu location SDK (locSDK), which cannot be had here: it hands on to
 * android.location.LocationManager. Only the members the app's LocationUtil uses exist.
 */
package com.baidu.location;

/**
 * Receives the results of a LocationClient, on the main thread.
 */
public interface BDLocationListener {

	public void onReceiveLocation(BDLocation location);

	/**
	 * Points of interest; this stand-in looks none up, so it is never called.
	 */
	public void onReceivePoi(BDLocation location);

}
