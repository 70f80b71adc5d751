/*
 * Broadcast receiver that, on a location-providers-changed action, checks whether GPS or network
 * location is enabled and passes that boolean to one registered listener. The listener is set
 * through the setter after construction; until then matching broadcasts are ignored.
 */
package org.wx.share.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * 监听GPS广播
 */
public class GpsChangeReceiver extends BroadcastReceiver {

    public interface GpstListener {

        public void gpsChange(boolean isGpsOpen);
    }


    /**
     * Used with String.matches, so it acts as a regular expression in which each dot matches any
     * character.
     */
    private String GPS_ACTION = "android.location.PROVIDERS_CHANGED";

    private GpstListener gpsListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().matches(GPS_ACTION)) {
            if (gpsListener != null) {
                gpsListener.gpsChange(gpsIsOpen(context));
            }

        }
    }


    public boolean gpsIsOpen(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS或网络定位是否开启
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either provider is on, so GPS off with network location on still reports open.
        return gps || network;
    }


    public void setGpsContentListener(GpstListener gpsListener) {
        this.gpsListener = gpsListener;
    }

    public GpstListener getGpsListener() {
        return gpsListener;
    }
}
