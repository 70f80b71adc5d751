package org.signal.sdk.utils;

import android.util.Log;

/**
 * The SDK's log, under the tag WxSDK.
 */
public class WxSdkLogUtils {
    private static final WxSdkLogUtils instance = new WxSdkLogUtils();

    public static WxSdkLogUtils getInstance() {
        return instance;
    }

    public void e(String msg) {
        Log.e("WxSDK", msg);
    }
}
