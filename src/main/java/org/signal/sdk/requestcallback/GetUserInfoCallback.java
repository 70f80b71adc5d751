package org.signal.sdk.requestcallback;

import com.quanodor.signal.GUserInfo;

import java.util.ArrayList;

/**
 * Result of looking up a room member.
 */
public interface GetUserInfoCallback {
    void success(String operId, String userId, String groupId, ArrayList<GUserInfo> userInfoList, long time);

    void error();
}
