/*
 * Agreement reply: an int code, a message and the page address in data as a String, which is null
 * when missing.
 */
package org.wx.share.bean;

/**
 * 用户协议 / 隐私政策：code 200 为成功，data 为协议页面地址
 */
public class UserAgreeResp {

    private int code;
    private String msg;
    private String data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
