/*
 * Pairs a received byte array, held by reference and not copied, with its receive time.
 */
package com.quanodor.screenshare.business;

public class DataInfo {
    public byte[] mDataBytes;
    public long receivedDataTime;

    public DataInfo() {

    }

    public DataInfo( byte[] data, long time) {
        mDataBytes = data;
        receivedDataTime = time;
    }
}
