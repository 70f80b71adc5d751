/*
 * Checks this package's battery-optimisation exemption and opens the system request for it. Below
 * Android M, where the API does not exist, the check returns true and the request does nothing.
 */
package org.wx.share.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * 电池优化白名单，避免投屏时被系统休眠断开
 */
public class KeepLiveUtils {

    /**
     * 是否已忽略电池优化；Android M 以下没有电池优化，视为已忽略
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not exempt.
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * 打开系统的忽略电池优化申请框
     */
    @SuppressLint("BatteryLife")
    public static void requestIgnoreBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The "package:" URI names this app, so the dialog asks about it.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // No FLAG_ACTIVITY_NEW_TASK is set, so the context passed in should be an Activity.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
