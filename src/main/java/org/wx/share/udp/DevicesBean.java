/*
 * Mutable holder for one receiver on the local network, with a plain getter and setter per field
 * that store and return values as given, with no validation. Unset strings stay null and port
 * stays 0.
 */
package org.wx.share.udp;

/**
 * 局域网中的接收端：广播或 /codeinfo 给出 name、code、id、roomId、port、url，ip 取发送方地址
 */
public class DevicesBean {

    /**
     * 接收端名称
     */
    private String name;
    /**
     * 连接码
     */
    private String code;
    /**
     * 接收端的信令账号
     */
    private String id;
    /**
     * 信令房间号
     */
    private String roomId;
    /**
     * 信令服务端口
     */
    private int port;
    /**
     * 文件上传地址
     */
    private String url;
    /**
     * 接收端地址
     */
    private String ip;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getPort() {
        return port;
    }

    /**
     * No range check; 0 is also the value before anything is set.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Kept as a plain string; nothing here parses or checks it.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }
}
