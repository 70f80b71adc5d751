/*
 * Treats null or zero-length text as empty; text that is only whitespace counts as not empty.
 */
package org.wx.share.utils;

/**
 * 判空
 */
public class EmptyUtil {

    /**
     * null 或长度为 0 为空
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }
}
