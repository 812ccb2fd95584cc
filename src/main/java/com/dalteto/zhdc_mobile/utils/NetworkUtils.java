/*
 * Reports the current connection as one of three Constant codes, read from the active NetworkInfo
 * of the ConnectivityManager.
 */
package com.dalteto.zhdc_mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalteto.zhdc_mobile.base.Constant;

/**
 * 网络状态
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * @return Constant.NETWORK_NONE (-1) 无网络, NETWORK_MOBILE (0) 移动网络, NETWORK_WIFI (1) WiFi.
     * Any other connected type counts as mobile.
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service is treated like having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return Constant.NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Constant.NETWORK_WIFI;
        }
        return Constant.NETWORK_MOBILE;
    }
}
