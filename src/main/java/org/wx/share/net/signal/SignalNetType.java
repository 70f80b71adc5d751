/*
 * Lists the signal message types with the integer codes used on the wire, and maps an int code
 * back to its constant. value() and valueOf(int) must stay in step: every constant needs a
 * matching switch case.
 */
package org.wx.share.net.signal;

/**
 * 通信类型
 */
public enum SignalNetType {

    AirConnect(1),//连接

    AirDisconnect(2),//断开连接

    AirKeepLive(3),//心跳

    AirStart(4),//开始共享桌面

    AirStop(5),//结束共享桌面

    AirStartDesktop(6),//开始

    AirStopDesktop(7),//断开桌面

    AirStartMouse(8),//开始鼠标事件

    AirStopMouse(9),//停止鼠标事件

    AirPixmap(10),//图标原数据

    AirPixmapResponse(11),//服务端收到桌面图片信息

    AirAudio(12),//音频图片

    AirVideo(13),//视频图片

    AirRotationAngle(14),//图片旋转信息

    AirRequestDesktop(15),//主动索取当前屏幕

    AirDocuments(16),//获取文件列表

    AirOpenDocument(17),//打开文件

    AirMediaStatus(18),//获取当前播放状态

    ReLoginSuccess(19),//重新登录成功

    AirMediaMax(20);//最大状态数

    /**
     * The initial 1 is always overwritten by the constructor.
     */
    private int value = 1;

    private SignalNetType(int value) {
        this.value = value;
    }

    /**
     * Overload taking an int, beside the enum's built-in valueOf(String). A new constant needs its
     * own case here; otherwise its code decodes as AirConnect.
     */
    public static SignalNetType valueOf(int value) {
        switch (value) {
            case 1:
                return AirConnect;
            case 2:
                return AirDisconnect;
            case 3:
                return AirKeepLive;
            case 4:
                return AirStart;
            case 5:
                return AirStop;
            case 6:
                return AirStartDesktop;
            case 7:
                return AirStopDesktop;
            case 8:
                return AirStartMouse;
            case 9:
                return AirStopMouse;
            case 10:
                return AirPixmap;
            case 11:
                return AirPixmapResponse;
            case 12:
                return AirAudio;
            case 13:
                return AirVideo;
            case 14:
                return AirRotationAngle;
            case 15:
                return AirRequestDesktop;
            case 16:
                return AirDocuments;
            case 17:
                return AirOpenDocument;
            case 18:
                return AirMediaStatus;
            case 19:
                return ReLoginSuccess;
            case 20:
                return AirMediaMax;
            // Any unknown code, such as 0 or 21, falls back to AirConnect instead of failing, so a
            // bad code reads as a connect message.
            default:
                return AirConnect;
        }
    }

    /**
     * Returns the wire code. For each constant, valueOf(c.value()) gives back c, because codes 1
     * to 20 each have a case.
     */
    public int value() {
        return this.value;
    }
}
