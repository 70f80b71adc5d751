/*
 * Static entry point that takes a message's fields and passes them on unchanged to the listener
 * kept by WxSDKManager, so callers need no instance of this class.
 */
package org.signal.sdk.utils;

import org.signal.sdk.WxSDKManager;
import org.signal.sdk.listener.MessageRpcListener;

/**
 * Hands each received message to the registered MessageRpcListener, on the caller's thread.
 */
public class OnMessageCallUtils {
    public static void OnMessage(String senderId, String recverId, String sessionId, String msgId, long msgType, long srvType,
                                 long saveType, long reserved, boolean bMsgBinary, boolean bSendSelf, byte[] msg, long time) {
        MessageRpcListener listener = WxSDKManager.getMessageRpcListener();
        // The listener is looked up again for every message, so one set or replaced later in
        // WxSDKManager takes effect at once; while none is set, the message is dropped.
        if (listener != null) {
            listener.OnMessage(senderId, recverId, sessionId, msgId, msgType, srvType, saveType, reserved, bMsgBinary,
                    bSendSelf, msg, time);
        }
    }
}
