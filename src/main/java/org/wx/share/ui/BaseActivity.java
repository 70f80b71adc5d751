package org.wx.share.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import org.wx.share.utils.PackageUtil;

/**
 * Base for the screens that work with the receiver: follows network changes.
 */
public class BaseActivity extends SuperBaseActivity {

    /**
     * Values passed to netChangeStatus.
     */
    private static final int NET_NONE = 0;
    private static final int NET_WIFI = 1;
    private static final int NET_MOBILE = 2;

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered on registration is the current state, not a change.
            if (isInitialStickyBroadcast()) {
                return;
            }
            int status = NET_NONE;
            if (PackageUtil.isWifiConnected(context)) {
                status = NET_WIFI;
            } else if (PackageUtil.isNetWork(context)) {
                status = NET_MOBILE;
            }
            // isNet follows the Wi-Fi state, as SuperBaseActivity sets it on creation.
            setIsNet(status == NET_WIFI);
            netChangeStatus(status);
            wifiStatusChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the screen, so a change made while it is in the
        // background still reaches it.
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }

    /**
     * Hook for subclasses, called on each network change with NET_NONE, NET_WIFI or NET_MOBILE;
     * empty by default.
     */
    public void netChangeStatus(int status) {

    }

    /**
     * Hook for subclasses, called on each network change after isNet and netChangeStatus; empty
     * by default.
     */
    public void wifiStatusChanged() {

    }
}
