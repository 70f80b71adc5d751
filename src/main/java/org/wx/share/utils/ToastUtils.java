/*
 * Shows short toasts from any thread by posting to a Handler on the main looper. The last toast is
 * kept in a static field so the next one can cancel it first. isShow is volatile because caller
 * threads read it.
 */
package org.wx.share.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示。同一时间只显示一条，新的替换旧的；isShow(false) 期间的提示直接丢弃
 */
public class ToastUtils {

    private static volatile boolean isShow = true;
    @SuppressLint("StaticFieldLeak")
    private static Toast mToast;
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 打开或关闭提示
     */
    public static void isShow(boolean show) {
        isShow = show;
    }

    /**
     * 可在任意线程调用，提示在主线程显示
     */
    public static void showToast(Context context, String msg) {
        if (!isShow || context == null || EmptyUtil.isEmpty(msg)) {
            return;
        }
        // Only the application context is passed on, so the static toast holds no activity.
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(appContext, msg);
        } else {
            mHandler.post(() -> show(appContext, msg));
        }
    }

    /**
     * Runs only on the main thread, so mToast is never touched by two threads at once.
     */
    private static void show(Context context, String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
