package org.signal.sdk;

import com.quanodor.signal.wxsignal;

import org.signal.sdk.enumType.EUSaveType;
import org.signal.sdk.requestcallback.MessageAckCallback;
import org.signal.sdk.utils.UUIDUtils;

/**
 * Sends messages from the logged-in user.
 */
public class MsgManager {

    /**
     * Sends content to one user under msgType, which the receiver reads as the service type. The
     * server's acknowledgement goes to callback. The server keeps no messages, so every message is
     * sent as saveType USaveT_UnSave.
     */
    public int sendUserMsg(String recverId, int msgType, byte[] content, EUSaveType saveType, MessageAckCallback callback) {
        WxSDKManager.setMessageAckCallback(callback);
        return wxsignal.GetInstance().SendMsg(WxSDK.mUserId, recverId, UUIDUtils.getUUID(), content, msgType,
                System.currentTimeMillis(), 0, false, false);
    }
}
