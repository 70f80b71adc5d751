/*
 * Generic receiver reply; because code defaults to 0, a reply without a code field reads as
 * success.
 */
package org.wx.share.bean;

/**
 * 接收端对信令请求的通用回复：code 0 为成功，负数为错误码，msg 为说明
 */
public class LanResultResp {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
