/*
 * Heartbeat reply with only a code; if the key is missing, the default 0 also reads as connected.
 */
package org.wx.share.bean;

/**
 * 心跳回复：code 0 为接收端仍保持连接
 */
public class HeartResp {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
