/*
 * Integer codes used in messages with the server, grouped by comment: message types, media states,
 * PC control, pen phases, mouse buttons, mouse actions and key events. Groups reuse the same
 * numbers, for example TouchBegin and KeepLive are both 7, so a value only has meaning in the
 * field it is read from.
 */
package org.wx.share.signal;

public class SignalType {


    //点击事件
        public static final int TouchBegin = 7; //TouchBegin
        public static final int TouchUpdate = 8; //TouchUpdate
        public static final int TouchEnd = 9; //TouchEnd


    //笔记数据->服务端的
    public static final int AirPaint = 2;

    //重置鼠标键盘
    public static final int ResetKeyMouse = 10;

    //控制

    public static final int AirControl = 1;

    //服务端退出
    public static final int AirServerQuit = 3;

    //断开连接
    public static final int AirDisconnectSender = 4;

    //Http 通知
    public static final int AirHttpRequest = 5;
    public static final int AirHttpRespone = 6;

    //心跳检测
    public static final int KeepLive = 7;
    public static final int KeepLiveRespone = 8;


    //播放控制
    //媒体播放
    public static final int AirMediaPlay = 9;
    // 媒体播放返回
    public static final int AirMediaResponse = 0x0A;
    // 媒体停止
    public static final int AirMediaStop = 0x0B;


    // 媒体播放状态
    public static final int MediaPlay = 0;
    public static final int MediaPause = 1;
    public static final int MediaStop = 2;
    /**
     * Volume up is 4 and volume down is 3, the reverse of the order they are listed in.
     */
    public static final int MediaVoladd = 4;
    public static final int MediaVolsub = 3;
    public static final int Mediaprogress = 5;
    public static final int MediaResume = 6;


    //PC 控制
    public static final int PC_Play = 1;
    public static final int PC_Pause = 2;
    public static final int PC_Stop = 3;

    /**
     * Compared with PenData mousetype in ProBufHelper to choose draw_down, draw_move or draw_up.
     */
    public static final int PEN_DOWN = 0;
    public static final int PEN_MOVE = 1;
    public static final int PEN_UP = 2;

    //键盘鼠标
    // 鼠标按钮
    public static final int NoButton = 0;
    public static final int LeftButton = 1;
    public static final int RightButton = 2;
    public static final int MiddleButton = 4;

    /**
     * Same value as MiddleButton, so either name gives the middle button.
     */
    public static final int MidButton = 4;

    // 鼠标动作：
    /*
     *MouseMove -> MousePress -> MouseRelease
     *直接移动使用
     */
    public static final int MouseMove = 2;

    //按下弹起使用
    public static final int MousePress = 1;
    public static final int MouseRelease = 3;

    //滚轮
    public static final int MouseWheel = 4;
    public static final int HoverMove = 0x0B;
    // 输入文本
    public static final int InputText = 0x0C;
    public static final int MouseRelativeMove = 0x0D;


    //向前、向后按钮
    public static final int BackButton = 8;

    public static final int ForwardButton = 16;

     /*
    *   Key
    */

    //键盘KeyUp
    public static final int KeyUp = 5;
    // 键盘KeyDown
    public static final int KeyDown = 6;


}
