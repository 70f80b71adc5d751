package org.signal.sdk.requestcallback;

import com.quanodor.signal.LoginUserInfo;

import java.util.ArrayList;

/**
 * Result of looking up a logged-in user.
 */
public interface GetLUserInfoCallback {
    void success(int code, String operId, String userId, ArrayList<LoginUserInfo> userInfoList, long time);

    void error();
}
