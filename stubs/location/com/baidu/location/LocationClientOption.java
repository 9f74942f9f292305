/*
 * Stand-in for the Baidu location SDK (locSDK), which cannot be had here: it hands on to
 * android.location.LocationManager. Only the members the app's LocationUtil uses exist.
 */
package com.baidu.location;

/**
 * Settings of a LocationClient.
 */
public class LocationClientOption {

	/** priority: GPS fixes first */
	static final int GPS_FIRST = 1;

	private boolean openGps;

	private String coorType = "gcj02";

	private int priority;

	private String prodName;

	private int scanSpan;

	private int timeOut = 12000;

	/** whether the GPS provider is used besides the network provider */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * The coordinate system asked for ("bd09ll", "gcj02", ...). It is kept with the option; the
	 * stand-in does not convert and reports the coordinates android.location gives.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** 1: GPS first, otherwise network first, when both have a last known fix */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** the name of the product using the client; kept with the option */
	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	/** the least time in ms between two updates */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** ms after a request with no fix until TypeCriteriaException is reported */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	boolean isOpenGps() {
		return openGps;
	}

	int getPriority() {
		return priority;
	}

	int getScanSpan() {
		return scanSpan;
	}

	int getTimeOut() {
		return timeOut;
	}

}
