/*
 * Builds JSON remote-control commands for a single target device and sends them as user messages
 * through the WxSDK message manager. Each public sender wraps its own data object in an envelope
 * holding the target id (SignalNetUtils.SERVICE_DEVICE_ID), the caller's numeric type and that
 * data, then hands the serialized string to sendmsg. The channel is SignalType.AirControl for
 * mouse, wheel and text input, and SignalType.AirMediaPlay for the media commands. The class keeps
 * no state beyond its lazily created singleton. JSON errors and send failures are only printed, so
 * callers never learn whether a message left.
 */
package org.wx.share.signal;

import org.json.JSONException;
import org.json.JSONObject;
import org.signal.sdk.WxSDK;
import org.signal.sdk.WxSDKManager;
import org.signal.sdk.enumType.EUSaveType;
import org.wx.share.net.signal.SignalNetUtils;

public class SignalUtils {

    private static SignalUtils mInstance;
    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test, run under the class lock, stops two racing first callers from each creating
     * one.
     */
    public static SignalUtils getInstance() {
        if(mInstance==null){
            synchronized (SignalUtils.class){
                if(mInstance==null){
                    mInstance =new SignalUtils();
                }
            }
        }
        return mInstance;
    }


    /**
     * 鼠标消息：
     * id	设备id
     * type	消息类型
     * data	具体数据内容
     */
    public void sendMouseMsg(int type, int button,int x_move, int y_move, int w, int h) {
        // x, y, width and height are sent exactly as passed, with no scaling or clamping here, so
        // the receiver gets the caller's raw pointer values.
        JSONObject imsg = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("x", x_move); //x坐标
            data.put("y", y_move); //y坐标
            data.put("width", w);
            data.put("height", h);
            data.put("button", button);//动作
            imsg.put("id", SignalNetUtils.SERVICE_DEVICE_ID);
            imsg.put("type", type);
            imsg.put("data", data);
            sendmsg(imsg.toString(), SignalType.AirControl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setKeyBoardMsg(int keycode,int type ){

    }


    /**
     * The payload and channel are identical to sendMouseMsg, so only the caller's type value tells
     * a wheel event apart from a click or move.
     */
    public void setMouseWheelMsg(int type,int button ,int x_move,int y_move,int w,int h){
      //滚轮

        JSONObject imsg=new JSONObject();
        try {
            JSONObject data=new JSONObject();

            data.put("x", x_move); //x坐标
            data.put("y", y_move); //y坐标
            data.put("width", w);
            data.put("height", h);
            data.put("button", button);//动作
            imsg.put("id",SignalNetUtils.SERVICE_DEVICE_ID);
            imsg.put("type",type);
            imsg.put("data",data);
            sendmsg(imsg.toString(), SignalType.AirControl);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The text travels in a single "text" field under the same envelope and AirControl channel as
     * the mouse messages.
     */
    public void setInputMsg(int type,String word) {
        JSONObject imsg = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("text", word);
            imsg.put("id", SignalNetUtils.SERVICE_DEVICE_ID);
            imsg.put("type", type);
            imsg.put("data", data);
            sendmsg(imsg.toString(), SignalType.AirControl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * This method and the media senders after it, through setMediaVolAdd, build identical payloads
     * on the AirMediaPlay channel, with only "path" set to url. The type argument alone selects
     * the action at the receiver, and the method name does not change the message.
     */
    public void setMediaPlay(int type, String url) {
        JSONObject imsg = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("path", url);
            imsg.put("id", SignalNetUtils.SERVICE_DEVICE_ID);
            imsg.put("type", type);
            imsg.put("data", data);
            sendmsg(imsg.toString(), SignalType.AirMediaPlay);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMediaPause( int type, String url) {
        JSONObject imsg = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("path", url);
            imsg.put("id", SignalNetUtils.SERVICE_DEVICE_ID);
            imsg.put("type", type);
            imsg.put("data", data);
            sendmsg(imsg.toString(), SignalType.AirMediaPlay);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMediaStop( int type, String url) {
        JSONObject imsg = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("path", url);
            imsg.put("id", SignalNetUtils.SERVICE_DEVICE_ID);
            imsg.put("type", type);
            imsg.put("data", data);
            sendmsg(imsg.toString(), SignalType.AirMediaPlay);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMediaResume( int type, String url) {
        JSONObject imsg = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("path", url);
            imsg.put("id", SignalNetUtils.SERVICE_DEVICE_ID);
            imsg.put("type", type);
            imsg.put("data", data);
            sendmsg(imsg.toString(), SignalType.AirMediaPlay);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMediaVolSub( int type, String url) {
        JSONObject imsg = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("path", url);
            imsg.put("id", SignalNetUtils.SERVICE_DEVICE_ID);
            imsg.put("type", type);
            imsg.put("data", data);
            sendmsg(imsg.toString(), SignalType.AirMediaPlay);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMediaVolAdd( int type, String url) {
        JSONObject imsg = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("path", url);
            imsg.put("id", SignalNetUtils.SERVICE_DEVICE_ID);
            imsg.put("type", type);
            imsg.put("data", data);
            sendmsg(imsg.toString(), SignalType.AirMediaPlay);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放进度
     */
    public void setMediaDragProgress( int type, String url,long time,long totalTime) {
        // Adds "playtime" and "totaltime" beside the path, as longs in whatever unit the caller
        // uses. For example, time=30000 and totalTime=120000 give data
        // {"path":url,"playtime":30000,"totaltime":120000}.
        JSONObject imsg = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("path", url);
            data.put("playtime", time);
            data.put("totaltime", totalTime);
            imsg.put("id", SignalNetUtils.SERVICE_DEVICE_ID);
            imsg.put("type", type);
            imsg.put("data", data);
            sendmsg(imsg.toString(), SignalType.AirMediaPlay);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The message goes to the same SERVICE_DEVICE_ID as the envelope's id, encoded as the string's
     * default-charset bytes, with EUSaveType.USaveT_UnSave and a null last argument. When
     * WxSDK.isConnect() is false, the message is silently dropped and nothing is kept for later.
     */
    private void sendmsg(String s,int msgtype) {
        try {
            if (WxSDK.isConnect()) {
                WxSDKManager.getMsgManager().sendUserMsg(SignalNetUtils.SERVICE_DEVICE_ID,msgtype, s.getBytes(), EUSaveType.USaveT_UnSave, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
