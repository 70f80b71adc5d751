/*
 * Holds one request callback and one keep-alive callback in static fields, so any code can
 * register or fetch them. Setting a callback replaces the previous one, and each getter returns
 * null until its setter has been called.
 */
package org.wx.share.net.signal;

import org.wx.share.net.signal.callback.CallbackKeepLive;
import org.wx.share.net.signal.callback.CallbackRequest;

public class CallbackManager {
    private static CallbackRequest callbackRequest;
    private static CallbackKeepLive callbackKeepLive;

    public static CallbackRequest getCallbackRequest() {
        return callbackRequest;
    }

    public static void setCallbackRequest(CallbackRequest callbackRequest) {
        CallbackManager.callbackRequest = callbackRequest;
    }

    public static CallbackKeepLive getCallbackKeepLive() {
        return callbackKeepLive;
    }

    public static void setCallbackKeepLive(CallbackKeepLive callbackKeepLive) {
        CallbackManager.callbackKeepLive = callbackKeepLive;
    }
}
