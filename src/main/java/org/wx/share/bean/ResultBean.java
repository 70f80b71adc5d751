/*
 * Unlike AboutBean and PhoneInUse, code is a String here, so check for success with
 * "200".equals(code) rather than a numeric comparison.
 */
package org.wx.share.bean;

/**
 * 账号服务的通用返回：code 为字符串，"200" 为成功；msg 为提示
 */
public class ResultBean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
