/*
 * Answers questions about the device and the app using Android system services: network state,
 * Wi-Fi address and name, device id, package version, process name and clipboard, plus plain
 * string checks. The network checks share getActiveNetworkInfo, and the version getters share
 * getPackageInfo. The foreground and current-screen queries read counters kept by the WXApp
 * application object, so the application context must be a WXApp. Most lookups that can miss
 * return an empty string, 0, false or the package name instead of null.
 */
package org.wx.share.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.format.Formatter;

import java.util.List;
import java.util.regex.Pattern;

import org.wx.share.WXApp;

/**
 * 应用、网络与设备信息
 */
public class PackageUtil {

    /**
     * 11 位大陆手机号：1 开头，第二位 3-9
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 当前网络是否为已连接的 WiFi
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Both checks need a connected active network, but this one also needs its type to be
        // Wi-Fi. An active mobile network makes this false while isNetWork is true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 是否有可用网络（WiFi 或移动网络）
     */
    public static boolean isNetWork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give null, which the callers read as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 本机 WiFi 地址，如 192.168.1.23；未连接 WiFi 时为空串
     */
    public static String getOwnWifiIP(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return "";
        }
        WifiInfo info = wm.getConnectionInfo();
        // A zero address is reported as empty, the same as having no connection info at all.
        if (info == null || info.getIpAddress() == 0) {
            return "";
        }
        // WifiInfo 的地址按小端存放，最低字节是第一段
        int ip = info.getIpAddress();
        // Example: 0x1701A8C0 gives C0=192, A8=168, 01=1 and 17=23, so the result is 192.168.1.23.
        // The & 0xFF after each signed shift drops the sign-extended bits that come from the top
        // byte.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * 本机在局域网（WiFi）中的 IPv4 地址；未连接 WiFi 时为空串
     */
    public static String getLocalIpAddress() {
        // Reads the static WXApp.getInstance field instead of taking a Context. While that field
        // is null, the result is empty.
        return WXApp.getInstance == null ? "" : getOwnWifiIP(WXApp.getInstance);
    }

    /**
     * 当前连接的 WiFi 名称（去掉系统加的引号）；读不到时为空串
     */
    public static String getWifiSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null || wm.getConnectionInfo() == null) {
            return "";
        }
        String ssid = wm.getConnectionInfo().getSSID();
        // The platform's placeholder for an unknown network name becomes an empty string.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // The length check stops a lone quote character from reaching substring(1, 0), which would
        // throw. For example, "office" with quotes becomes office.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 设备的 ANDROID_ID；读不到时为空串
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 大端 4 字节转 int，如 {0,0,1,2} 为 258
     */
    public static int byteArrayToInt(byte[] b) {
        // Needs at least four bytes, or it throws ArrayIndexOutOfBoundsException; any extra bytes
        // are ignored. Each & 0xFF stops a negative byte from sign-extending over the higher bits,
        // so {0,0,0,(byte)0xFF} gives 255 rather than -1.
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    /**
     * 复制文本到剪贴板
     */
    public static void copyToShearPlate(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip has no label and carries only the plain text.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed lookup and a null version name both give an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is the deprecated int form; 0 means the package lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Looks up the app's own package with no extra flags. NameNotFoundException is logged
            // and becomes null for the two version getters.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 当前进程名；查不到时为包名
     */
    public static String getAppProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null process list skips the scan and falls through to the package
        // name.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * 应用是否在前台：有处于 started 状态的界面
     */
    public static boolean isAppOnForeground(Context context) {
        // Casts the application context to WXApp, so it throws ClassCastException under any other
        // Application class.
        return ((WXApp) context.getApplicationContext()).getStartedCount() > 0;
    }

    /**
     * 最近一个进入前台（resumed）的界面的类名；还没有时为空串
     */
    public static String getCurrentActivityName(Context context) {
        return ((WXApp) context.getApplicationContext()).getTopActivityName();
    }

    /**
     * 指定界面是否在最前面且应用在前台
     */
    public static boolean isActivityForeground(Context context, String className) {
        // Uses equals, so className must match the stored name exactly.
        return isAppOnForeground(context) && getCurrentActivityName(context).equals(className);
    }

    /**
     * 是否为手机号
     */
    public static boolean isMobileNO(String mobile) {
        // matches() needs the whole string to fit the pattern. For example, 13812345678 passes,
        // but +8613812345678 or a 10-digit number fails.
        return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
    }

    /**
     * 是否含空白字符
     */
    public static boolean containSpace(String str) {
        if (str == null) {
            return false;
        }
        // Returns at the first whitespace character; an empty string gives false.
        for (int i = 0; i < str.length(); i++) {
            if (Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 文件大小转可读文本，如 1536000 转为 "1.5 MB"
     */
    public static String formatSizeKb(Context context, long size) {
        // size is taken in bytes, and the units and decimal separator follow the context's locale.
        return Formatter.formatFileSize(context, size);
    }
}
