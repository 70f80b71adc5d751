/*
 * Reply that carries only the id of the request it answers, so it can be matched to that request.
 */
package org.wx.share.bean;

/**
 * 接收端回复（srvType 6）：id 为所回复请求的 id
 */
public class SignalResp {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
