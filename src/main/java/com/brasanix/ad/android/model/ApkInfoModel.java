/*
 * Serializable holder for the apk facts parsed from a download url, read back through plain
 * getters and setters.
 */
package com.brasanix.ad.android.model;

/**
 * The apk described by the query of an ad download url: appName, packageName, appSize (bytes)
 * and unclose (0 closes the download page once the download is started).
 */
public class ApkInfoModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String appName;
	private String packageName;
	/**
	 * Bytes held as an int, so sizes above 2147483647 do not fit.
	 */
	private int appSize;
	/**
	 * Holds the unclose value; 0 is also what an unset field reads as.
	 */
	private int isClosed;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getAppSize() {
		return appSize;
	}

	public void setAppSize(int appSize) {
		this.appSize = appSize;
	}

	public int getIsClosed() {
		return isClosed;
	}

	public void setIsClosed(int isClosed) {
		this.isClosed = isClosed;
	}

}
