/*
 * Turns text into a lowercase ASCII key for sorting by name. On Android Q and later it uses one
 * shared ICU Transliterator, created on first use under the class lock.
 */
package org.wx.share.utils;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * 汉字转拼音，用于按名称排序
 */
public class PinyinUtil {

    private static Transliterator sTransliterator;

    /**
     * 汉字转为不带声调的小写拼音，去掉空格，其余字符保留，如 "客厅 TV" 为 "ketingtv"。
     * Android Q 以下没有系统拼音转换，返回小写原文；null 为空串
     */
    public static String toPinyin(String text) {
        if (EmptyUtil.isEmpty(text)) {
            return "";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Q, Chinese characters are kept as they are and only letters are lowercased.
            return text.toLowerCase();
        }
        synchronized (PinyinUtil.class) {
            if (sTransliterator == null) {
                sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
            }
            // Han-Latin 在每个字的拼音之间加空格
            return sTransliterator.transliterate(text).replace(" ", "");
        }
    }
}
