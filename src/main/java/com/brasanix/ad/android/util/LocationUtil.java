/*
 * Requests a device location through the Baidu location client and stores it in
 * SharedPreferencesDB as a longitude_latitude string together with the address. startLocation
 * first drops the old client through resetLocation, then builds a new client and listener in
 * initLocation, registers the listener, starts the client and asks for a location. On a network or
 * GPS fix the listener saves the location and stops the client. On a server, network or criteria
 * error it stops the client without saving, and any other result type leaves the client running.
 */
package com.brasanix.ad.android.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brasanix.ad.android.db.SharedPreferencesDB;

/**
 * Keeps one shared client and listener in static fields; each startLocation call stops the
 * earlier client and replaces both.
 */
public class LocationUtil {

    /**
     * Stays null until the first startLocation, which is why stopLocation and resetLocation check
     * it before use.
     */
    private static LocationClient mLocationClient = null;

    private static BDLocationListener dbBdLocationListener = null;

   
    /**
     * Must run before registerLocationListener in startLocation, because it assigns both static
     * fields that registration and the later stop calls rely on.
     */
    private static void initLocation(final Context context, boolean gpsIsOpen) {
        mLocationClient = new LocationClient(context);
        // LocationClientOption 类，保存并设置client的各种参数，并传入client中

        LocationClientOption option = new LocationClientOption();

        // 设置是否打开gps
        option.setOpenGps(gpsIsOpen);

        // 设置坐标类型，返回的定位结果是百度经纬度
        option.setCoorType("bd09ll");

        // 设置定位优先级
        option.setPriority(1);

        // 设置产品线名称
        option.setProdName("photoapp");

        // 设置扫描间隔，单位毫秒
        option.setScanSpan(1000);
        // 设置超时时间
        option.setTimeOut(5000);
        mLocationClient.setLocOption(option);
        
        // The listener keeps a reference to context so that saveLocationToDB can reach
        // SharedPreferencesDB from inside the callback.
        dbBdLocationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location is ignored and the client is not stopped.
                if (location == null)
                    return;
                if (location.getLocType() == BDLocation.TypeNetWorkLocation
                        || location.getLocType() == BDLocation.TypeGpsLocation) {
                    // 定位成功回调信息，设置相关消息
                    LocationUtil.saveLocationToDB(context, location);
                    LocationUtil.stopLocation();
                } else if (location.getLocType() == BDLocation.TypeServerError) {
                    LocationUtil.stopLocation();
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    LocationUtil.stopLocation();
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    LocationUtil.stopLocation();
                }
            }

            @Override
            public void onReceivePoi(BDLocation location) {

            }
        };
       
    }

    public static void startLocation(Context context, boolean gpsIsOpen) {
        // Unregisters the old listener from the old client before initLocation overwrites both
        // fields. On the very first call both fields are null and this does nothing.
        resetLocation();
        initLocation(context, gpsIsOpen);
        mLocationClient.registerLocationListener(dbBdLocationListener);
        // If the client reports that it is already started, it is stopped first, so start always
        // begins from a stopped client.
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }

        mLocationClient.start();
        mLocationClient.requestLocation();
    }

    private static void stopLocation() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }
    
    /**
     * The fields are not cleared here, so a later startLocation still replaces them with a new
     * client and listener.
     */
    public static void resetLocation(){
        if(mLocationClient != null){
            mLocationClient.unRegisterLocationListener(dbBdLocationListener);
            mLocationClient.stop();
        }
    }

    /**
     * Stores longitude first and latitude second, joined by an underscore; for example, 116.4 and
     * 39.9 give "116.4_39.9".
     */
    private static void saveLocationToDB(Context context, BDLocation location) {
        if (location != null) {
            MCLogUtil.e("LocationUtil", "经纬度  =" + location.getLongitude() + "_" + location.getLatitude());
            SharedPreferencesDB.getInstance(context).setJWD(
                    location.getLongitude() + "_" + location.getLatitude());
            SharedPreferencesDB.getInstance(context).setLocation(location.getAddrStr());
        }
    }

}
