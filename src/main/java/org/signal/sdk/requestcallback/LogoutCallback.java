/*
 * Receives the logout outcome: the user id and login id on success.
 */
package org.signal.sdk.requestcallback;

/**
 * Result of WxSDK.logout.
 */
public interface LogoutCallback {
    void OnLogoutSuccess(String userId, String loginId, long time);

    void OnLogoutError();
}
