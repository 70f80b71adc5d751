/*
 * Callbacks for room membership: raw join and leave notices from the server, plus per-user in and
 * out events and a member-count event.
 */
package org.signal.sdk.listener;

import com.quanodor.signal.GUserInfo;

/**
 * Users who join or leave the joined room.
 */
public interface UserListener {
    void OnGroupJoinNty(int deviceType, int gMemberCount, String operId, String userId, String loginId, String groupId,
                        String userName, String uExtInfo, String guExtInfo, long timeGJoin, long time);

    void OnGroupLeaveNty(int deviceType, int gMemberCount, String operId, String userId, String loginId, String groupId,
                         long timeGJoin, long time);

    /**
     * userIn and userOut receive a whole GUserInfo, while the two notices above pass the same kind
     * of data as separate fields.
     */
    void userIn(GUserInfo userInfo);

    void userOut(GUserInfo userInfo);

    void userNumChanged(int userNum);
}
