/*
 * The same two fields as MediaResp.DataBean, but flat at the top level, for the pushed progress
 * message; each stays 0 when missing.
 */
package org.wx.share.bean;

/**
 * 接收端推送的播放进度（srvType 10）：playtime 为已播放秒数，button 为播放按钮状态
 */
public class MediaStatusResp {

    private int playtime;
    private int button;

    public int getPlaytime() {
        return playtime;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    public int getButton() {
        return button;
    }

    public void setButton(int button) {
        this.button = button;
    }
}
