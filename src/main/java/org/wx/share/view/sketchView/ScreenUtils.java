package org.wx.share.view.sketchView;

import android.content.Context;

/**
 * Converts the sketch board's sizes from dp to pixels.
 */
public class ScreenUtils {

    /**
     * dp to px at the screen density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
