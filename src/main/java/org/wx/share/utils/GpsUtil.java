/*
 * Asks the system LocationManager whether the GPS or network location provider is enabled.
 */
package org.wx.share.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位服务状态
 */
public class GpsUtil {

    /**
     * GPS 或网络定位任一开启即为开启（Android Q 起读取 WiFi 名称需要定位服务）
     */
    public static boolean isOPen(Context context) {
        // Uses the application context, so an activity can be passed in.
        LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // With no LocationManager, location is reported as off.
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
