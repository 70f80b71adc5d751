/*
 * Receives the outcome of joining a room; the error callback has no arguments.
 */
package org.signal.sdk.requestcallback;

/**
 * Result of WxSDK.groupJoin.
 */
public interface GroupJoinCallback {
    void GroupJoinSuccess(String operId, String userId, String groupId, long time);

    void GroupJoinError();
}
