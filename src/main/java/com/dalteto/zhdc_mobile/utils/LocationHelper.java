/*
 * Returns the last fix cached by the location system, read from one enabled provider chosen by
 * preference: network first, then passive, otherwise gps. Null comes back when that provider has
 * no cached fix. No new location request is made.
 */
package com.dalteto.zhdc_mobile.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

public class LocationHelper {

    /**
     * 最后位置
     */
    public static Location getLastLocation(Context context) {
        //上下文获取位置管理器
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //获取设备可用的provider列表
        List<String> listProvider = locationManager.getProviders(true);
        for (String provider : listProvider) {
            Log.e("listProvider:", provider);
        }
        // gps is the fallback even when it is not among the enabled providers.
        String provider = "gps";
        //listProvider为提供了列表，当有的时候才会往下执行
        if (listProvider != null) {
            if (listProvider.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (listProvider.contains(LocationManager.PASSIVE_PROVIDER)) {
                provider = LocationManager.PASSIVE_PROVIDER;
            }
            //获取最后已知位置
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
