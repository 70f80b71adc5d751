/*
 * Reply holder for a start request, giving the receiver's stream address as a host string and an
 * int port.
 */
package org.wx.share.bean;

/**
 * 投屏 / 桌面同步请求的回复：data.ip 与 data.airPort 为接收端的流地址
 */
public class AirStartResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String ip;
        /**
         * An int that stays 0 when the key is missing, and 0 is not a usable destination port.
         */
        private int airPort;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getAirPort() {
            return airPort;
        }

        public void setAirPort(int airPort) {
            this.airPort = airPort;
        }
    }
}
