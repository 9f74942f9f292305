/*
 * Holds one tracked app download, with one field for each of the nine columns of the download
 * tables and apkId as the row key. AdApkDBUtilHelper.buildAdApkModel fills it from a cursor, and
 * AdService methods take it to save, download or activate an ad.
 */
package com.brasanix.ad.android.model;

public class AdApkModel extends BaseModel {
	
	private static final long serialVersionUID = -6365355609087645205L;
	private int apkId;
	private String appPackName;
	private int apkSize;
	private String appAppName;
	/**
	 * Stored in the dl_status INTEGER column; updateAdDLApkModel changes it by package name.
	 */
	private int apkDLStatus;
	private int adId;
	private int adPosition;
	/**
	 * Kept as text, matching the VARCHAR column, so no date parsing happens here.
	 */
	private String downloadTime;
	private String appKey;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getApkId() {
		return apkId;
	}

	public void setApkId(int apkId) {
		this.apkId = apkId;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	public String getAppPackName() {
		return appPackName;
	}

	public void setAppPackName(String appPackName) {
		this.appPackName = appPackName;
	}

	public int getApkSize() {
		return apkSize;
	}

	public void setApkSize(int apkSize) {
		this.apkSize = apkSize;
	}

	public String getAppAppName() {
		return appAppName;
	}

	public void setAppAppName(String appAppName) {
		this.appAppName = appAppName;
	}

	public int getApkDLStatus() {
		return apkDLStatus;
	}

	public void setApkDLStatus(int apkDLStatus) {
		this.apkDLStatus = apkDLStatus;
	}

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public int getAdPosition() {
		return adPosition;
	}

	public void setAdPosition(int adPosition) {
		this.adPosition = adPosition;
	}

	@Override
	public String toString() {
		// Leaves out ids, size, status and key, so two different records can print the same.
		return "appPackName="+appPackName+",downloadTime="+downloadTime+",appName="+appAppName;
	}
	
	
}
