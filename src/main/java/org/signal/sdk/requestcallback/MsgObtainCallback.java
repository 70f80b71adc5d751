/*
 * Receives the fetched stored messages as a list of MsgInfo, or an error that carries no details.
 */
package org.signal.sdk.requestcallback;

import com.quanodor.signal.MsgInfo;

import java.util.ArrayList;

/**
 * Result of fetching stored messages.
 */
public interface MsgObtainCallback {
    void success(String reqId, String operId, int perCount, ArrayList<MsgInfo> msgInfoList, long time);

    void error();
}
