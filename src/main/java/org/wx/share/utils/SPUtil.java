/*
 * Stores app settings and login data in one private SharedPreferences file, reached through the
 * application context. put picks the typed setter from the value's runtime class, and get picks
 * the typed getter from the default's class. So a key must be read with a default of the same type
 * it was written with. logout removes only the login keys named in Constant.
 */
package org.wx.share.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取。值按默认值或写入值的类型读写，其余类型存为字符串
 */
public class SPUtil {

    private static final String FILE_NAME = "wx_share_data";

    /**
     * 保存数据
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // null is stored as an empty string and other types as their toString, so both read
            // back only as strings.
            editor.putString(key, object == null ? "" : object.toString());
        }
        // apply writes to disk in the background, but the next get on this file already sees the
        // new value.
        editor.apply();
    }

    /**
     * 读取数据，返回值的类型与默认值相同
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A String default, a null default or any other type reads as a string; with a null
        // default, an absent key gives null. Reading a key stored as another type throws
        // ClassCastException.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    /**
     * 注销账号：清除保存的登录信息，其余设置（隐私协议、首次安装等）保留
     */
    public static void logout(Context context) {
        // All six login keys are removed in one edit, so they disappear together.
        getSp(context).edit()
                .remove(Constant.USERNAME)
                .remove(Constant.PASSWORD)
                .remove(Constant.NICKNAME)
                .remove(Constant.APPTOKEN)
                .remove(Constant.USERID)
                .remove(Constant.HEADPATH)
                .apply();
    }

    private static SharedPreferences getSp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
