/*
 * Callback pair for a search among logged-in users: success gets the matches as LoginUserInfo
 * entries, error carries no details.
 */
package org.signal.sdk.requestcallback;

import com.quanodor.signal.LoginUserInfo;

import java.util.ArrayList;

/**
 * Result of searching the logged-in users.
 */
public interface GetLUserSearchCallback {
    void success(int code, String operId, String userId, int perCount, ArrayList<LoginUserInfo> userInfoList, long time);

    void error();
}
