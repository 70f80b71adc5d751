package org.signal.sdk.listener;

/**
 * Messages that other users send to this one; srvType is the type the sender gave.
 */
public interface MessageRpcListener {
    void OnMessage(String senderId, String recverId, String sessionId, String msgId, long msgType, long srvType,
                   long saveType, long reserved, boolean bMsgBinary, boolean bSendSelf, byte[] msg, long time);
}
