/*
 * Service that, while alive, keeps a transparent one-by-one pixel overlay window at the top-left
 * of the screen: it adds the view when created and removes it when destroyed. It cannot be bound,
 * and START_STICKY asks the system to recreate it after it is killed, which runs onCreate again
 * and re-adds the view.
 */
package org.wx.share.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import org.wx.share.R;

/**
 * @Description: 1像素的窗口
 */

public class OnePixelWindowService extends Service {
    private WindowManager mWindowManager;
    private View mOnePixelView;

    @Override
    public void onCreate() {
        super.onCreate();
        addOnePixelView();
    }

    /**
     * 添加1像素的View  在顶部
     */
    private void addOnePixelView() {
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required for overlays from API 26 and older versions use
        // TYPE_SYSTEM_ALERT; both need the draw-over-other-apps permission, otherwise addView
        // throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        //设置不可聚焦不可触摸
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        //设置左上角
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        //设置坐标
        layoutParams.x = 0;
        layoutParams.y = 0;
        //设置宽高
        layoutParams.width = 1;
        layoutParams.height = 1;
        mOnePixelView = new View(this);
        mOnePixelView.setBackgroundColor(getResources().getColor(R.color.transparent));
        //添加到顶部
        mWindowManager.addView(mOnePixelView, layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeOnPixelView();
    }

    private void removeOnPixelView() {
        // Clearing the view after removal makes a repeated call a no-op.
        if (mOnePixelView != null && mWindowManager != null) {
            mWindowManager.removeViewImmediate(mOnePixelView);
            mOnePixelView = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

}
