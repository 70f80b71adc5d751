/*
 * Registration check reply; code is an int here while data is a String, so test data with
 * "1".equals(data), which is false for null or any other value.
 */
package org.wx.share.bean;

/**
 * 手机号是否已注册：code 200 为成功，data 为 "1" 表示已注册
 */
public class PhoneInUse {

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
