package org.signal.sdk;

import org.signal.sdk.listener.ConnectListener;
import org.signal.sdk.listener.MessageRpcListener;
import org.signal.sdk.listener.UserListener;
import org.signal.sdk.requestcallback.GetLUserInfoCallback;
import org.signal.sdk.requestcallback.GetLUserListCallback;
import org.signal.sdk.requestcallback.GetLUserSearchCallback;
import org.signal.sdk.requestcallback.GetStreamListCallback;
import org.signal.sdk.requestcallback.GetUserInfoCallback;
import org.signal.sdk.requestcallback.GetUserListCallback;
import org.signal.sdk.requestcallback.GetUserSearchCallback;
import org.signal.sdk.requestcallback.GroupJoinCallback;
import org.signal.sdk.requestcallback.GroupLeaveCallback;
import org.signal.sdk.requestcallback.LoginCallback;
import org.signal.sdk.requestcallback.LogoutCallback;
import org.signal.sdk.requestcallback.MessageAckCallback;
import org.signal.sdk.requestcallback.MsgDeleteCallback;
import org.signal.sdk.requestcallback.MsgObtainCallback;
import org.signal.sdk.requestcallback.SetUserRoleCallback;

/**
 * Holds the managers, the listeners and one callback per kind of request; wxsignalcb looks them
 * up here when a result or notification arrives. A new request of a kind replaces its callback.
 */
public class WxSDKManager {
    private static final MsgManager msgManager = new MsgManager();
    private static final UserManager userManager = new UserManager();
    private static volatile MessageRpcListener messageRpcListener;
    private static volatile ConnectListener connectListener;
    private static volatile UserListener userListener;
    private static volatile LoginCallback loginCallback;
    private static volatile LogoutCallback logoutCallback;
    private static volatile GroupJoinCallback groupJoinCallback;
    private static volatile MessageAckCallback messageAckCallback;
    private static GroupLeaveCallback groupLeaveCallback;
    private static SetUserRoleCallback setUserRoleCallback;
    private static GetUserInfoCallback getUserInfoCallback;
    private static GetUserListCallback getUserListCallback;
    private static GetUserSearchCallback getUserSearchCallback;
    private static GetStreamListCallback getStreamListCallback;
    private static GetLUserInfoCallback getLUserInfoCallback;
    private static GetLUserListCallback getLUserListCallback;
    private static GetLUserSearchCallback getLUserSearchCallback;
    private static MsgDeleteCallback msgDeleteCallback;
    private static MsgObtainCallback msgObtainCallback;

    public static MsgManager getMsgManager() {
        return msgManager;
    }

    public static UserManager getUserManager() {
        return userManager;
    }

    public static MessageRpcListener getMessageRpcListener() {
        return messageRpcListener;
    }

    public static void setMessageRpcListener(MessageRpcListener listener) {
        messageRpcListener = listener;
    }

    public static ConnectListener getConnectListener() {
        return connectListener;
    }

    public static void setConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    public static UserListener getUserListener() {
        return userListener;
    }

    public static LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public static LogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    static void setLogoutCallback(LogoutCallback callback) {
        logoutCallback = callback;
    }

    public static GroupJoinCallback getGroupJoinCallback() {
        return groupJoinCallback;
    }

    public static void setGroupJoinCallback(GroupJoinCallback callback) {
        groupJoinCallback = callback;
    }

    public static MessageAckCallback getMessageAckCallback() {
        return messageAckCallback;
    }

    static void setMessageAckCallback(MessageAckCallback callback) {
        messageAckCallback = callback;
    }

    public static GroupLeaveCallback getGroupLeaveCallback() {
        return groupLeaveCallback;
    }

    public static SetUserRoleCallback getSetUserRoleCallback() {
        return setUserRoleCallback;
    }

    public static GetUserInfoCallback getGetUserInfoCallback() {
        return getUserInfoCallback;
    }

    public static GetUserListCallback getGetUserListCallback() {
        return getUserListCallback;
    }

    public static GetUserSearchCallback getGetUserSearchCallback() {
        return getUserSearchCallback;
    }

    public static GetStreamListCallback getGetStreamListCallback() {
        return getStreamListCallback;
    }

    public static GetLUserInfoCallback getGetLUserInfoCallback() {
        return getLUserInfoCallback;
    }

    public static GetLUserListCallback getGetLUserListCallback() {
        return getLUserListCallback;
    }

    public static GetLUserSearchCallback getGetLUserSearchCallback() {
        return getLUserSearchCallback;
    }

    public static MsgDeleteCallback getMsgDeleteCallback() {
        return msgDeleteCallback;
    }

    public static MsgObtainCallback getMsgObtainCallback() {
        return msgObtainCallback;
    }
}
