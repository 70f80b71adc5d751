/*
 * Reads device facts from Build constants and, for the Harmony check, from a vendor class by
 * reflection.
 */
package org.wx.share.utils;

import android.os.Build;

/**
 * 系统信息
 */
public class SystemUtil {

    /**
     * 设备名，如 "HUAWEI P40"；型号已带厂商名时只用型号
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // This is a case-insensitive prefix test. Model "HUAWEI P40" with manufacturer "HUAWEI"
        // returns the model alone, and an empty manufacturer always matches.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return (manufacturer + " " + model).trim();
    }

    /**
     * 是否为华为鸿蒙系统：系统类 com.huawei.system.BuildEx 报告的系统品牌为 harmony
     */
    public static boolean isHuaWeiOS() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // getOsBrand is called as a static method, so the class object passed as receiver is
            // ignored.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equalsIgnoreCase(String.valueOf(osBrand));
        } catch (Throwable e) {
            // Any failure, such as the class being absent, gives false.
            return false;
        }
    }
}
