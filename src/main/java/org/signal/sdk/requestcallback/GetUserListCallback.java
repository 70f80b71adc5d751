package org.signal.sdk.requestcallback;

import com.quanodor.signal.GUserInfo;

import java.util.ArrayList;

/**
 * Result of listing a room's members.
 */
public interface GetUserListCallback {
    void success(String operId, String groupId, int perCount, ArrayList<GUserInfo> userList, long lastUserTime);

    void error();
}
