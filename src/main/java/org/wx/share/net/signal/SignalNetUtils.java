/*
 * Sends signalling requests and a heartbeat to one remote device, addressed by SERVICE_DEVICE_ID,
 * through the WxSDK message manager. Each request method puts a fresh id in Id_Request, starts the
 * shared 5-second request timer, builds a JSON body with JsonStringUtils, stores the caller's
 * callback in CallbackManager's single request slot and then sends. The body is made from the
 * signal type, the user id joined with Constant.ANDROIDID, the user name, an optional payload and
 * that id. The timer reports a timeout to whatever callback sits in that slot, so a newer request
 * displaces the callback of an older one. startHeart runs a background loop that keeps at most one
 * heartbeat outstanding while isConnect is true; it clears isConnect on a non-zero reply code or a
 * timeout and broadcasts ACTION_XINTIAO_FAIL on failure.
 */
package org.wx.share.net.signal;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.signal.sdk.WxSDKManager;
import org.signal.sdk.enumType.DeviceType;
import org.signal.sdk.enumType.EUSaveType;
import org.signal.sdk.utils.UUIDUtils;
import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.HeartResp;
import org.wx.share.bean.LanUploadFileResp;
import org.wx.share.net.signal.callback.CallbackKeepLive;
import org.wx.share.net.signal.callback.CallbackRequest;
import org.wx.share.signal.SignalType;
import org.wx.share.ui.camera.CameraShareActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.FileUtils;
import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.UIUtil;

public class SignalNetUtils {
    /**
     * Milliseconds, used as both the total time and the tick interval of the two timers below, so
     * each reaches onFinish 5000 ms after its latest start().
     */
    public static final long SIGNAL_TIME_OUT = 5000;
    /**
     * Pause in milliseconds between passes of the heartbeat loop, so after a reply the next
     * heartbeat leaves at most about 500 ms later.
     */
    private static final long HEART_TIME_OUT = 500;
    /**
     * Intent action broadcast through the Context given to startHeart when a heartbeat reply
     * reports an error or a non-zero code.
     */
    public static final String ACTION_XINTIAO_FAIL = "action_xintiao_fail";
    /**
     * Port advertised as airPort; AirStart and AirStartDesktop add 2 after filling their payload,
     * so successive calls advertise 20098, 20100, 20102 and so on, while AirRequestDesktop sends
     * the current value unchanged.
     */
    public static int TONG_PING_PORT = 20098;
    public static String UPLOAD_URL;
    /**
     * Sent as "port" by AirStartDesktop.
     */
    public static int SHARE_PORT;
    public static String SHARE_IP;
    public static String SERVICE_NICKNAME;
    /**
     * Recipient device id for every request and heartbeat sent by this class.
     */
    public static String SERVICE_DEVICE_ID;
    public static String SIGNAL_ROOMID;
    public static String SIGNAL_IP;
    public static int SIGNAL_PORT;
    /**
     * Id of the latest request; each request method overwrites it before sending, so only the most
     * recent request's id is kept.
     */
    public static String Id_Request;
    /**
     * Id of the latest heartbeat, replaced on every heartbeat send.
     */
    public static String Id_KeepLive;
    /**
     * Request timeout: if nothing cancels it within 5000 ms of the last start(), onFinish hands
     * the localized signal_error text to the request callback registered at that moment, which may
     * belong to a later request than the one that started the timer.
     */
    public static CountDownTimer countDownTimerRequest = new CountDownTimer(SIGNAL_TIME_OUT, SIGNAL_TIME_OUT) {
        //第一个参数是距离完成的总时间，第二个参数是间隔时间。
        //请求超时倒计时
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override//监听完成，完成时回调
        public void onFinish() {
            if (CallbackManager.getCallbackRequest() != null)
                CallbackManager.getCallbackRequest().onError(WXApp.getInstance.getString(R.string.signal_error));

        }
    };
    /**
     * Heartbeat timeout, started on every heartbeat send; on expiry it marks the link as lost,
     * then calls the keep-live callback, whose onError releases the in-flight flag and broadcasts
     * ACTION_XINTIAO_FAIL.
     */
    public static CountDownTimer countDownTimerKeepLive = new CountDownTimer(SIGNAL_TIME_OUT, SIGNAL_TIME_OUT) {
        //第一个参数是距离完成的总时间，第二个参数是间隔时间。
        //心跳保持超时倒计时
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override//监听完成，完成时回调
        public void onFinish() {
            // Cleared before the callback runs, so the heartbeat loop sends nothing further once
            // it next reads the flag, even though onError sets the in-flight flag back to true.
            isConnect = false;
            countDownTimerKeepLive.cancel();
            if (CallbackManager.getCallbackKeepLive() != null)
                CallbackManager.getCallbackKeepLive().onError(WXApp.getInstance.getString(R.string.signal_error));

        }
    };
    /**
     * volatile because the heartbeat thread reads it on every pass while timer and callback code
     * write it; without it the loop could keep acting on a stale true.
     */
    public static volatile boolean isConnect = false;//是否连接

    /**
     * 加入房间（连接）
     */
    public static void AirConnect(CallbackRequest callbackRequest) {
        // Every request uses the same order: new id, start the timer, build the body, register the
        // callback, send. Registering before the send means the slot already holds this callback
        // when the message leaves.
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        // The sender id is the user id with Constant.ANDROIDID appended as text, e.g. user 12 and
        // suffix X give "12X".
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirConnect, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        // getBytes() encodes with the platform default charset, which is UTF-8 on Android.
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    /**
     * 退出房间
     */
    public static void AirDisconnect(CallbackRequest callbackRequest) {
        // Same send sequence as AirConnect, carrying the AirDisconnect type and no payload.
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();

        String sendJson = JsonStringUtils.toJson(SignalNetType.AirDisconnect, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    /**
     * Starts true so the first loop pass can send at once; the loop flips it to false when sending
     * and only the heartbeat callback sets it back, so at most one heartbeat is outstanding even
     * if startHeart runs more than once.
     */
    public static final AtomicBoolean keepLive_resp_isReturn = new AtomicBoolean(true);

    /**
     * Each call starts a new thread that never exits; while isConnect is false a pass does nothing
     * but sleep, so the thread idles until a connection is marked.
     */
    public static void startHeart(final Context mContext) {
        new Thread(new Runnable() {//开启连接云通讯心跳
            @Override
            public void run() {
                while (true) {
                    if (isConnect) {
                        // compareAndSet claims the right to send atomically; while a heartbeat is
                        // pending the flag is false and the pass only sleeps.
                        if (keepLive_resp_isReturn.compareAndSet(true, false)) {
                            Id_KeepLive = UUIDUtils.getUUID();
                            Log.e("SignalNetUtils", "startHeart:" + Id_KeepLive);
                            // Started before the callback is registered and the message sent, so
                            // the 5000 ms deadline also covers a send that never gets a reply.
                            countDownTimerKeepLive.start();//心跳保持倒计时
                            String sendJson = JsonStringUtils.toJson(SignalNetType.AirKeepLive, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, Id_KeepLive);
                            // Replaces the previous keep-live callback; the timer's onFinish calls
                            // whatever is registered here, which is how a timeout reaches onError
                            // below.
                            CallbackManager.setCallbackKeepLive(new CallbackKeepLive() {
                                @Override
                                public void onSuccess(String result) {
                                    // Released before parsing, so even if parsing throws, the loop
                                    // can still send the next heartbeat.
                                    keepLive_resp_isReturn.set(true);
                                    Log.e("hwksss", "心跳接口返回：" + result);
                                    HeartResp respHeart = JSON.parseObject(result, HeartResp.class);
                                    // A zero code keeps the link up and leaves the timer running,
                                    // and the next pass restarts it with a fresh deadline. Any
                                    // other code ends the connection the same way a timeout does:
                                    // isConnect cleared, timer cancelled, failure broadcast.
                                    if (respHeart.getCode() != 0) {
                                        isConnect = false;
                                        countDownTimerKeepLive.cancel();//取消心跳保持倒计时
                                        Intent intent = new Intent(ACTION_XINTIAO_FAIL);
                                        mContext.sendBroadcast(intent);
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    // isConnect is left as it is: after a timeout the timer has
                                    // already cleared it, while in any other case the loop goes on
                                    // sending heartbeats.
                                    keepLive_resp_isReturn.set(true);
                                    Log.e("SignalNetUtils", "onError " + error);
                                    Intent intent = new Intent(ACTION_XINTIAO_FAIL);
                                    mContext.sendBroadcast(intent);
                                }
                            });
                            // Heartbeats go as KeepLive, while every request in this class
                            // goes as AirHttpRequest.
                            WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.KeepLive, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
                        }
                    }
                    try {
                        // An interrupt is only printed and the loop continues, so interrupting
                        // this thread does not stop it.
                        Thread.sleep(HEART_TIME_OUT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //开启服务

    public static void AirStart(Context context, CallbackRequest callbackRequest) {
        // Announces this device's service with its Wi-Fi IP, airPort, device type and screen width
        // and height in the payload.
        String ip = PackageUtil.getOwnWifiIP(context);
        JSONObject serviceInfo = new JSONObject();
        try {
            serviceInfo.put("ip", ip);
            serviceInfo.put("airPort", TONG_PING_PORT);
            serviceInfo.put("device", DeviceType.ANDROID.value());
            serviceInfo.put("width", UIUtil.getScreenWidth(context));
            serviceInfo.put("height", UIUtil.getScreenHeight(context));
            // Incremented only after every put succeeded, so this call advertises the old value
            // and the next AirStart or AirStartDesktop uses one 2 higher. If a put throws, the
            // port stays the same and the partial payload is still sent.
            TONG_PING_PORT += 2;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirStart, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, serviceInfo, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    //关闭服务

    public static void AirStop(CallbackRequest callbackRequest) {
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirStop, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    /**
     * 连接电脑 请求共享电脑桌面
     */
    public static void AirRequestDesktop(Context context, CallbackRequest callbackRequest) {
        // Advertises the current TONG_PING_PORT without advancing it, so it matches the value a
        // following AirStartDesktop will send before that call adds 2.
        String ip = PackageUtil.getOwnWifiIP(context);
        JSONObject serviceInfo = new JSONObject();
        try {
            serviceInfo.put("ip", ip);
            serviceInfo.put("airPort", TONG_PING_PORT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirRequestDesktop, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, serviceInfo, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    /**
     * 共享电脑桌面（电脑连接请求，通知是否共享电脑桌面）
     */
    public static void AirStartDesktop(Context context, CallbackRequest callbackRequest) {
        String ip = PackageUtil.getOwnWifiIP(context);
        JSONObject serviceInfo = new JSONObject();
        try {
            serviceInfo.put("ip", ip);
            serviceInfo.put("airPort", TONG_PING_PORT);
            // SHARE_PORT is sent as read at call time; if it was never assigned it holds the int
            // default 0.
            serviceInfo.put("port", SHARE_PORT);
            TONG_PING_PORT += 2;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirStartDesktop, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, serviceInfo, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    /**
     * 终止共享电脑桌面（退出投屏，通知电脑退出）
     */
    public static void AirStopDesktop(CallbackRequest callbackRequest) {
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirStopDesktop, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    /**
     * 触发开启电脑端鼠标控制事件（电脑连接服务，通知是否开启鼠标控制）
     */
    public static void AirStartMouse(CallbackRequest callbackRequest) {
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirStartMouse, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    /**
     * 触发关闭电脑端鼠标控制事件（退出连接，通知电脑退出）
     */
    public static void AirStopMouse(CallbackRequest callbackRequest) {
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirStopMouse, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    /**
     * 发送图片信息（选择照片）
     */
    public static void AirPixmap(File[] files, List<LanUploadFileResp.DataBean> response, CallbackRequest callbackRequest) {
        // Builds one entry per file, pairing files[i] with response.get(i). If response has fewer
        // entries than files, get throws IndexOutOfBoundsException, which the JSONException catch
        // does not handle. An empty array sends size 0 and an empty pixs list.
        JSONObject serviceInfo = new JSONObject();
        try {
            serviceInfo.put("size", files.length);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                JSONObject item = new JSONObject();
                item.put("name", response.get(i).getFilename());
                item.put("url", response.get(i).getUrl());
                item.put("size", file.length());
                // The md5 comes from FileUtils.getFileMD5 on the local file, while name and url
                // come from the upload response entry.
                item.put("md5", FileUtils.getFileMD5(file));
                jsonArray.put(item);
            }
            serviceInfo.put("pixs", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirPixmap, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, serviceInfo, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);

        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    /**
     * 发送文件信息
     */
    public static void AirDocuments(File file, List<LanUploadFileResp.DataBean> response, CallbackRequest callbackRequest) {
        JSONObject serviceInfo = new JSONObject();
        try {
            // Always describes exactly one document: size is fixed at 1 and only the first
            // response entry is read, so an empty response list throws before anything is sent.
            serviceInfo.put("size", 1);
            JSONArray jsonArray = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("name", response.get(0).getFilename());
            item.put("url", response.get(0).getUrl());
            item.put("size", file.length());
            item.put("md5", FileUtils.getFileMD5(file));
            jsonArray.put(item);
            serviceInfo.put("docs", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirDocuments, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, serviceInfo, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    /**
     * 打开页面信息
     */
    public static void AirOpenDocument(String url, CallbackRequest callbackRequest) {
        JSONObject serviceInfo = new JSONObject();
        try {
            serviceInfo.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirOpenDocument, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, serviceInfo, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    //图片旋转

    public static void AirRotationAngle(int angle) {

        final JSONObject serviceInfo = new JSONObject();
        // Only 90 and 270 are shifted by 180, giving 270 and 450; 0, 180 and any other value pass
        // through unchanged, and the result is not reduced modulo 360.
        if (angle == 90 || angle == 270) {
            angle += 180;

        }
        try {
            serviceInfo.put("angle", angle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirRotationAngle, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, serviceInfo, Id_Request);
        // Registers a callback that ignores both outcomes, so a timeout of this request goes
        // unreported. It still replaces any callback that an earlier, unfinished request had
        // registered.
        CallbackManager.setCallbackRequest(new CallbackRequest() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(String error) {
            }
        });
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    /**
     * 图片旋转
     */
    public static void AirRotationAngle(int angle, CallbackRequest callbackRequest) {
        final JSONObject serviceInfo = new JSONObject();
        try {
            // The back camera adds 270 to 0 or 180 (0 becomes 270, 180 becomes 450) and 90 to
            // anything else (90 becomes 180, 270 becomes 360). The front camera always adds 90 (0
            // becomes 90, 270 becomes 360). Results are not wrapped into 0 to 359, and
            // isBackCamera is read at call time.
            if (CameraShareActivity.isBackCamera) {
                if (angle == 0 || angle == 180) {
                    angle = angle + 270;
                } else {
                    angle = angle + 90;
                }
            } else {
                angle = angle + 90;
            }
            serviceInfo.put("angle", angle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirRotationAngle, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, serviceInfo, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }


    /**
     * 发送音频路径
     */
    public static void AirAudio(String path, CallbackRequest callbackRequest) {
        // Sends the path as given under "path"; AirVideo and AirMediaStatus build the same payload
        // under their own types.
        JSONObject serviceInfo = new JSONObject();
        try {
            serviceInfo.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirAudio, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, serviceInfo, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    public static void AirVideo(String path, CallbackRequest callbackRequest) {
        JSONObject serviceInfo = new JSONObject();
        try {
            serviceInfo.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirVideo, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, serviceInfo, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    /**
     * Sends an empty payload object through the toJson overload that takes serviceInfo, rather
     * than the overload without one.
     */
    public static void AirMediaMax(String path, CallbackRequest callbackRequest) {
        JSONObject serviceInfo = new JSONObject();
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirMediaMax, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, serviceInfo, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    public static void AirMediaStatus(String path, CallbackRequest callbackRequest) {
        JSONObject serviceInfo = new JSONObject();
        try {
            serviceInfo.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.AirMediaStatus, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, serviceInfo, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }

    /**
     * Carries no payload, like AirConnect.
     */
    public static void ReLoginSuccess(CallbackRequest callbackRequest) {
        Id_Request = UUIDUtils.getUUID();
        countDownTimerRequest.start();
        String sendJson = JsonStringUtils.toJson(SignalNetType.ReLoginSuccess, WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, Id_Request);
        CallbackManager.setCallbackRequest(callbackRequest);
        WxSDKManager.getMsgManager().sendUserMsg(SERVICE_DEVICE_ID, SignalType.AirHttpRequest, sendJson.getBytes(), EUSaveType.USaveT_UnSave, null);
    }
}
