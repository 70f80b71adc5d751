package org.signal.sdk;

import android.content.Context;

import com.quanodor.signal.wxsignal;

import org.signal.sdk.enumType.DeviceType;
import org.signal.sdk.requestcallback.GroupJoinCallback;
import org.signal.sdk.requestcallback.LoginCallback;
import org.signal.sdk.requestcallback.LogoutCallback;

/**
 * Signalling SDK over the wxsignal natives. Each request registers its callback in WxSDKManager
 * and returns at once; the native library reports the result later through wxsignalcb.
 */
public class WxSDK {
    /**
     * How many times the native library logs in again after the link drops before it reports
     * the disconnect. wxsignalcb reports a failed reconnect only on the last attempt.
     */
    public static int reLoginMaxCount = 3;
    /**
     * Request ids of the last message delete and obtain; wxsignalcb accepts only results that
     * carry them.
     */
    public static String reqIdMsgDelete = "";
    public static String reqIdMsgObtain = "";
    // The next two are read by the native library (signal_sdk) when a link drops and when it
    // connects.
    static boolean mReLogin;
    static int mTimeOut;
    static String mUserId = "";
    private static String mSignalServiceIp = "";
    private static int mSignalServicePort;

    /**
     * @param isReLogin whether a dropped link is logged in again, up to reLoginMaxCount times
     * @param serverId  the signalling server's id
     * @param timeOut   milliseconds to wait for the server to accept a connection
     */
    public static int init(Context context, boolean isReLogin, int serverId, int timeOut) {
        mReLogin = isReLogin;
        mTimeOut = timeOut;
        return wxsignal.GetInstance().Init(serverId, 1);
    }

    /**
     * Closes the current session without any callback.
     */
    public static int unInit() {
        return wxsignal.GetInstance().UnInit();
    }

    /**
     * True while logged in to the signalling server; false while a dropped link is being logged
     * in again.
     */
    public static boolean isConnect() {
        return wxsignal.GetInstance().GetConnectStatus() == 1;
    }

    public static void setmSignalServiceIp(String ip) {
        mSignalServiceIp = ip;
    }

    public static void setmSignalServicePort(int port) {
        mSignalServicePort = port;
    }

    /**
     * Logs in to the server set by setmSignalServiceIp/Port. A login replaces the session before
     * it; the result goes to callback (OnLoginSuccess or OnLoginError).
     */
    public static int login(String userId, String userName, String userExtInfo, String appToken, String appGuid,
                            String appId, String deviceId, DeviceType deviceType, LoginCallback callback) {
        mUserId = userId;
        WxSDKManager.setLoginCallback(callback);
        return wxsignal.GetInstance().Login(appGuid, deviceType.value(), appId, userId, userName, userExtInfo,
                appToken, deviceId, "", mSignalServiceIp, mSignalServicePort);
    }

    /**
     * Ends the session at once, so isConnect turns false before the server confirms to callback.
     */
    public static int logout(LogoutCallback callback) {
        WxSDKManager.setLogoutCallback(callback);
        return wxsignal.GetInstance().Logout();
    }

    /**
     * Joins the room groupSdkId; after a dropped link is logged in again the room is joined again.
     */
    public static int groupJoin(String groupSdkId, String groupId, GroupJoinCallback callback) {
        WxSDKManager.setGroupJoinCallback(callback);
        return wxsignal.GetInstance().GroupJoin(0, groupSdkId, groupId);
    }
}
