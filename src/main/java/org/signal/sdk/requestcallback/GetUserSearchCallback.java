/*
 * Callback pair for a room member search: success gets the room, the searched user and the
 * matches; error carries no details.
 */
package org.signal.sdk.requestcallback;

import com.quanodor.signal.GUserInfo;

import java.util.ArrayList;

/**
 * Result of searching a room's members.
 */
public interface GetUserSearchCallback {
    void success(String operId, String groupId, String userId, int perCount, ArrayList<GUserInfo> userInfoList, long time);

    void error();
}
