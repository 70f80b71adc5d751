/*
 * Converts between second counts and colon-separated time text, and reads display metrics from an
 * activity's default display.
 */
package org.wx.share.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 时长格式与屏幕像素
 */
public class Utils {

    /**
     * 屏幕像素信息
     */
    public static DisplayMetrics getScreenPix(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 秒数转 "时:分:秒"，如 125 转为 "00:02:05"
     */
    public static String formatSecond2TIme(long second) {
        if (second < 0) {
            second = 0;
        }
        // Hours are not capped at 24, so 90000 gives "25:00:00"; negative input was already
        // clamped to zero.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
    }

    /**
     * "时:分:秒" 或 "分:秒" 转秒数，如 "00:02:05" 转为 125；空串或格式不对时为 0
     */
    public static long formatTIme2Second(String time) {
        if (EmptyUtil.isEmpty(time)) {
            return 0;
        }
        long seconds = 0;
        try {
            for (String part : time.trim().split(":")) {
                // Each part multiplies the total so far by 60, so "02:05" gives 125 and a lone
                // "90" gives 90.
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            // An empty part, as in "1::2", also fails parsing and gives 0.
            return 0;
        }
        return seconds;
    }
}
