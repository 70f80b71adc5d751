package org.signal.sdk.requestcallback;

import com.quanodor.signal.LoginUserInfo;

import java.util.ArrayList;

/**
 * Result of listing the logged-in users.
 */
public interface GetLUserListCallback {
    void success(int code, String operId, int perCount, ArrayList<LoginUserInfo> userInfoList, long time);

    void error();
}
