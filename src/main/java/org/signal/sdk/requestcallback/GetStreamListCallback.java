package org.signal.sdk.requestcallback;

import com.quanodor.signal.StreamInfo;

import java.util.ArrayList;

/**
 * Result of listing a room's streams.
 */
public interface GetStreamListCallback {
    void success(String operId, String groupId, int perCount, ArrayList<StreamInfo> streamInfoList, long time);

    void error();
}
