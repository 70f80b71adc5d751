/*
 * Holds the string keys shared by whatever writes and reads SharedPreferences and Intent extras,
 * and the pen colours as Android colour ints.
 */
package org.wx.share.utils;

import android.graphics.Color;

/**
 * 常量：本地存储的键、页面之间传值的键、画笔颜色，以及运行时写入的设备标识与媒体地址
 */
public class Constant {

    /**
     * SharedPreferences 键：登录账号、密码、昵称、令牌、用户id、头像地址、是否首次安装
     */
    public static final String USERNAME = "username";
    /**
     * Values stored under one of these keys are read back only if the key string is left
     * unchanged.
     */
    public static final String PASSWORD = "password";
    public static final String NICKNAME = "nickname";
    public static final String APPTOKEN = "apptoken";
    public static final String USERID = "userid";
    public static final String HEADPATH = "headpath";
    public static final String FIRSTINSTALL = "firstinstall";

    /**
     * Intent 键：电脑端扫码登录的二维码内容
     */
    public static final String PCLOGIN = "pclogin";

    /**
     * Intent 键：媒体播放页的参数与返回值
     */
    public static final String MEDIA_PATH = "media_path";
    /**
     * The sending and receiving screens must use the same key for each extra.
     */
    public static final String MEDIA_NAME = "media_name";
    public static final String MEDIA_LEN = "media_len";
    public static final String MEDIA_TYPE = "media_type";
    public static final String MEDIA_PAUSE = "media_pause";
    public static final String MEDIA_FROM = "media_from";
    public static final String MEDIA_START = "media_start";
    public static final String MEDIA_BTN = "media_btn";
    public static final String MEDIA_CLOSE = "media_close";

    /**
     * 设备标识，和用户id拼成信令登录账号
     */
    public static String ANDROIDID = "";

    /**
     * 本机媒体服务地址（http://本机ip:8080），接收端从这里拉取音视频
     */
    public static String MediaPlayUrl = "";

    /**
     * 画笔颜色
     */
    public static final int COLOR_BLACK = Color.BLACK;
    /**
     * These are opaque ARGB ints; ColorUtil.int2Hex turns them into "#RRGGBB" strings.
     */
    public static final int COLOR_RED = Color.RED;
    public static final int COLOR_GREEN = Color.GREEN;
    public static final int COLOR_YELLOW = Color.YELLOW;
    public static final int COLOR_BLUE = Color.BLUE;
    public static final int COLOR_WHITE = Color.WHITE;
}
