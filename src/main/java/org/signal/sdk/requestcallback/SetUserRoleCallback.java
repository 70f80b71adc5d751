package org.signal.sdk.requestcallback;

/**
 * Result of setting a room member's role.
 */
public interface SetUserRoleCallback {
    void success(String operId, String userId, String groupId, int roleLevel, long time);

    void error();
}
