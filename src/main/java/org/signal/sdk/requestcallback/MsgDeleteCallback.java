package org.signal.sdk.requestcallback;

/**
 * Result of deleting stored messages.
 */
public interface MsgDeleteCallback {
    void success(String reqId, String operId, long time);

    void error();
}
