package org.signal.sdk.requestcallback;

/**
 * Result of leaving a room.
 */
public interface GroupLeaveCallback {
    void GroupLeaveSuccess(String operId, String userId, String groupId, long time);

    void GroupLeaveError();
}
