package org.signal.sdk.listener;

/**
 * State of the link to the signalling server, and other logins of the same user.
 */
public interface ConnectListener {
    void onDisconnect(int code);

    void OnLoginNty(int deviceType, String userId, String loginId, String extInfo, String guExtInfo, long timeLogin, long time);

    void OnLogoutNty(int deviceType, String userId, String loginId, long timeLogout, long time);

    void reConnecting(int times);

    void reConnectSuccess();

    void reConnectError();
}
