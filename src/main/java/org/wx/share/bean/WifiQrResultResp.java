/*
 * Only code is mapped; the name and password in the QR JSON are not kept by this class.
 */
package org.wx.share.bean;

/**
 * 接收端二维码内容（JSON，含 code、name、password）：code 为接收端的连接码
 */
public class WifiQrResultResp {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
