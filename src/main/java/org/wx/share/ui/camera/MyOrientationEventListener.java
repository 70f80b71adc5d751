/*
 * Turns raw sensor degrees into one of four directions and calls back only when the direction
 * changes. The last direction is kept in the public angle field, which the activity also reads
 * directly.
 */
package org.wx.share.ui.camera;

import android.content.Context;
import android.view.OrientationEventListener;

import org.wx.share.utils.LogUtils;

public class MyOrientationEventListener extends OrientationEventListener {
    /**
     * Stays -1 until the first reading that falls in a band, and keeps its last value for readings
     * in the gaps between bands.
     */
    public int angle = -1;
    private AngleChangeCall angleChangeCall;
    /**
     * Half-width of each band in degrees. With 15, readings of 80 and 100 both give 90, 60 falls
     * in no band and changes nothing, and 350 and 10 both give 0.
     */
    private int ratio = 15;
    private String TAG = MyOrientationEventListener.class.getName();

    /**
     * @param context              上下文
     * @param rate                 反应速率
     * @param angleChangeCall      角度变化回调
     */
    public MyOrientationEventListener(Context context, int rate, AngleChangeCall angleChangeCall) {
        super(context, rate);
        this.angleChangeCall = angleChangeCall;
    }

    /**
     * 将传感器角度归并为0/90/180/270四个方向，每个方向两侧各留ratio度的范围，
     * 只有方向发生变化时才回调
     */
    @Override
    public void onOrientationChanged(int orientation) {
        LogUtils.i(TAG, "orientation=" + orientation);
        // Unknown readings, such as when the device lies flat, leave angle as it was.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        if (orientation <= (360 - ratio) && orientation >= ratio) {
            if (orientation > 90 - ratio && orientation < 90 + ratio) {
                if (angle != 90) {
                    angle = 90;
                    angleChangeCall.angle(90);
                }
            } else if (orientation > 180 - ratio && orientation < 180 + ratio) {
                if (angle != 180) {
                    angle = 180;
                    angleChangeCall.angle(180);
                }
            } else if (orientation > 270 - ratio && orientation < 270 + ratio) {
                if (angle != 270) {
                    angle = 270;
                    angleChangeCall.angle(270);
                }
            }
        } else {
            if (angle != 0) {
                angle = 0;
                angleChangeCall.angle(0);
            }
        }
    }

    public interface AngleChangeCall {
        void angle(int angle);
    }

}
