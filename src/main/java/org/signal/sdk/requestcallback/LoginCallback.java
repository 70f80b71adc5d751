/*
 * Receives the login outcome: the user id and login id on success.
 */
package org.signal.sdk.requestcallback;

/**
 * Result of WxSDK.login.
 */
public interface LoginCallback {
    void OnLoginSuccess(String userId, String loginId, long time);

    void OnLoginError();
}
