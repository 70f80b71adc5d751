package org.wx.share.utils;

import java.util.Locale;

/**
 * 颜色转换
 */
public class ColorUtil {

    /**
     * 颜色值转 "#RRGGBB"（去掉透明度），如 Color.RED 为 "#FF0000"
     */
    public static String int2Hex(int color) {
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }
}
