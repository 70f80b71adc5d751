/*
 * Reply holder for a playback status query; both values are ints and default to 0 when missing.
 */
package org.wx.share.bean;

/**
 * 查询共享媒体播放状态的回复：data.playtime 为已播放秒数，data.button 为播放按钮状态
 */
public class MediaResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Whole seconds, for example 125 is 2 minutes 5 seconds.
         */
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
}
