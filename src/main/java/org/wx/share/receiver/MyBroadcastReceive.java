/*
 * Receiver that, on any broadcast it gets, reads the activity's current display rotation, converts
 * it to degrees and hands it to the callback given at construction.
 */
package org.wx.share.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.wx.share.utils.LogUtils;

public class MyBroadcastReceive extends BroadcastReceiver {
    private RatationAngleCallback callback;

    private Activity activity;


    public interface RatationAngleCallback {
        void angle(int angle);
    }

    public MyBroadcastReceive(Activity activity, RatationAngleCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getRotation returns a quarter-turn index 0 to 3, so ROTATION_90 (1) becomes 90 and
        // ROTATION_270 (3) becomes 270.
        int angle = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        LogUtils.e("hwksss", "屏幕旋转角度:" + activity.getWindowManager().getDefaultDisplay().getRotation() * 90);
        callback.angle(angle);
    }
}
