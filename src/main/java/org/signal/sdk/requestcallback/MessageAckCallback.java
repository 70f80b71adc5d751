package org.signal.sdk.requestcallback;

/**
 * The server's acknowledgement of a sent message: reqId is the message id, userId its receiver.
 */
public interface MessageAckCallback {
    void success(String reqId, String operId, String userId, int msgType, int ackType, long time, long serverTime);

    void error();
}
