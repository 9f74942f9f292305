/*
 * Holds the server base addresses and the request parameter keys shared by all ad calls. Both
 * requester classes implement this interface so they can use the keys without qualification.
 */
package com.brasanix.ad.android.api.constant;

public interface BaseRestfulApiConstant {

	/**
	 * Endpoint paths such as "m/getAd.do" are appended directly to this value, so it has to keep
	 * its trailing slash.
	 */
	public static final String REQUEST_DOMAIN_URL = "http://adapi.adnetwork.example/clientapi/";
	
	public static final String BRASANIX_DOWNLOAD_APK_URL = "http://adapi.adnetwork.example/img/ads";
	
	public static final String BASE_URL = "http://adapi.adnetwork.example/";

	public static final String IM = "im"; 
	
	public static final String PT = "pt";
	
	public static final String SS = "ss";
	
	public static final String UA = "ua";
	
	public static final String ZO = "zo";
	
	public static final String MC = "mc";
	
	public static final String NW = "nw";

	public static final String PN = "pn";
	
	public static final String UID = "uid";
	
	public static final String APP_NAME = "appName";
	
	public static final String APP_CLOSE = "unclose";
	
	public static final String PACKAGE_NAME = "packageName";
	
	public static final String APP_SIZE = "appSize";
	
	public static final String AK = "ak";

	public static final String WO = "wo";
	
	public static final String PO = "po";
	
	public static final String AID = "aid";
	
	public static final String DATE = "date"; 
	
	public static final String RS = "rs"; 
	
	/**
	 * createGotoUrl types the same "versn" literal by hand instead of using VER, so the two must
	 * be kept equal.
	 */
	public static final String VER = "versn"; 

	public static final String JWD = "jwd"; 
	
	public static final String LO = "lo"; 
	
}
