/*
 * Base screen for the app's activities. It keeps the screen on, tracks a Wi-Fi flag and shows one
 * loading dialog plus at most one popup at a time. On every onResume it installs listeners with
 * the signalling SDK. Incoming messages go to the UI thread and are dispatched by srvType to one
 * of four places: session teardown, stopping screen share, the pending request callback, or media
 * hooks that subclasses override. disConnectSuper is the teardown path. It stops sharing, logs out
 * of the SDK and routes to ConnectActivity, but waits for the next onResume when the app is in the
 * background. Session state is shared through WXApp.getInstance and the static fields of
 * SignalNetUtils.
 */
package org.wx.share.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.quanodor.screenshare.screenshare;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.signal.sdk.WxSDK;
import org.signal.sdk.WxSDKManager;
import org.signal.sdk.listener.ConnectListener;
import org.signal.sdk.listener.MessageRpcListener;
import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.LanResultResp;
import org.wx.share.bean.MediaStatusResp;
import org.wx.share.bean.SignalResp;
import org.wx.share.net.signal.CallbackManager;
import org.wx.share.net.signal.SignalNetUtils;
import org.wx.share.net.signal.callback.CallbackRequest;
import org.wx.share.signal.SignalType;
import org.wx.share.ui.connect.ConnectActivity;
import org.wx.share.ui.me.PersonCenterActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.SPUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.view.CustomPopup;
import org.wx.share.view.LoadingDialog;
import org.wx.share.view.NoWifiPopup;
import org.wx.share.view.PremissionPopup;

/**
 * Subclasses react to events by overriding doMediaStopFromPC, doMediaPlayProgress and wifiChange,
 * which do nothing here.
 */
public class SuperBaseActivity extends AppCompatActivity {
    /**
     * Set from the Wi-Fi check in onCreate and later through setIsNet. disConnectSuper reads it to
     * decide whether to show the no-network toast.
     */
    protected boolean isNet;
    /**
     * Holds the runtime subclass's simple name, so log lines name the concrete screen rather than
     * this base class.
     */
    protected String TAG;
    /**
     * Created on first use and reused for every later message. onDestroy releases it.
     */
    protected LoadingDialog mLoadingDialog;
    /**
     * The single popup slot. Each show method builds a new popup only when the slot is empty or
     * its popup is no longer showing, so a request made while one is visible is dropped, not
     * queued.
     */
    private BasePopupView basePopupView;

    /**
     * Set by disConnectSuper when the disconnect happens while the app is in the background.
     * onResume then opens ConnectActivity.
     */
    private boolean isStartConnectActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        // The screen that opened this one muted toasts when it paused.
        ToastUtils.isShow(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A snapshot taken at creation. Later changes arrive only through setIsNet.
        isNet = PackageUtil.isWifiConnected(this);

    }


    /**
     * The finishing/destroyed check is made on the passed activity, but the dialog is built with
     * this activity. Each call replaces the message text of the same dialog.
     */
    public void showLoadingDialog(AppCompatActivity activity, String text) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage(text).show();
    }


    /**
     * Does nothing once the given activity is finishing or destroyed, and does nothing if the
     * dialog was never created or is already hidden.
     */
    public void closeLoadingDialog(AppCompatActivity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing())
                mLoadingDialog.dismiss();
        }
    }

    /**
     * Single-button variant: no confirm listener, the boolean is false and the caller supplies the
     * confirm text. Back press and outside touches cannot dismiss it, so it closes only through
     * its own button or closeCustomPop.
     */
    public void showCustomPopSingleButton(Context context, String title, String cotent, String confirmText) {
        if (basePopupView == null || !basePopupView.isShow())
            basePopupView = new XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(new CustomPopup(context, title, cotent, null, false, confirmText)).show();
    }

    /**
     * Same as the listener overload below, but with a null listener, so confirming runs no
     * callback.
     */
    public void showCustomPop(Context context, String title, String cotent) {
        if (basePopupView == null || !basePopupView.isShow())
            basePopupView = new XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(new CustomPopup(context, title, cotent, null, true)).show();
    }

    /**
     * Uses PremissionPopup rather than CustomPopup and takes the same single-slot guard and
     * non-dismissable settings.
     */
    public void showCustomPopInfoButton(Context context, String title, String content, OnConfirmListener onConfirmListener) {
        if (basePopupView == null || !basePopupView.isShow())
            basePopupView = new XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(new PremissionPopup(context, title, content, onConfirmListener, true)).show();
    }

    public void showCustomPop(Context context, String title, String cotent, OnConfirmListener onConfirmListener) {
        if (basePopupView == null || !basePopupView.isShow())
            basePopupView = new XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(new CustomPopup(context, title, cotent, onConfirmListener, true)).show();
    }

    /**
     * A NoWifiPopup with default button text. showChangeWifiPop below passes its own button text
     * to the other constructor.
     */
    public void showNoWifiPop(Context context, String title, String cotent, OnConfirmListener onConfirmListener) {
        if (basePopupView == null || !basePopupView.isShow())
            basePopupView = new XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(new NoWifiPopup(context, title, cotent, onConfirmListener, true)).show();
    }

    public void showChangeWifiPop(Context context, String title, String cotent,String button, OnConfirmListener onConfirmListener) {
        if (basePopupView == null || !basePopupView.isShow())
            basePopupView = new XPopup.Builder(context)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(new NoWifiPopup(context, title, cotent,button, onConfirmListener, true)).show();
    }

    /**
     * Nulling the slot lets the next show call create a popup even if the dismissed one has not
     * finished closing.
     */
    public void closeCustomPop() {
        if (basePopupView != null) {
            basePopupView.dismiss();
            basePopupView = null;
        }
    }

    /**
     * Blanks the six saved login values, so the next launch finds empty credentials. After
     * WXApp.destory it resets the in-memory session fields. CLEAR_TOP finishes any activities
     * stacked above an existing PersonCenterActivity.
     */
    public void logOut() {
        SPUtil.put(this, Constant.USERNAME, "");
        SPUtil.put(this, Constant.PASSWORD, "");
        SPUtil.put(this, Constant.NICKNAME, "");
        SPUtil.put(this, Constant.APPTOKEN, "");
        SPUtil.put(this, Constant.USERID, "");
        SPUtil.put(this, Constant.HEADPATH, "");
        WXApp.getInstance.destory();
        WXApp.getInstance.userId="";
        WXApp.getInstance.name ="";
        WXApp.getInstance.apptoken = "";
        WXApp.getInstance.username ="";
        WXApp.getInstance.headPath = "";
        WXApp.getInstance.sigIp = "";
        Intent intent = new Intent(this, PersonCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * 清空信令回调
     *
     */
    private void removewSignalListener() {
        WxSDKManager.setMessageRpcListener(null);
        WxSDKManager.setConnectListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is the deferred half of disConnectSuper's background case. NEW_TASK together with
        // CLEAR_TASK empties the task, leaving ConnectActivity as the only screen.
        if (isStartConnectActivity) {
            Intent intent = new Intent(getApplicationContext(), ConnectActivity.class);
            intent.putExtra("isNormalDisconnect", WXApp.getInstance.isNormalDisconnect);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        // The listeners are installed again on each resume, so the callbacks refer to the activity
        // currently in front.
        addSignalListener();
    }


    /**
     * 添加信令回调
     */
    private void addSignalListener() {
        // Handling is posted to the UI thread because every branch may touch dialogs, toasts or
        // activities.
        WxSDKManager.setMessageRpcListener(new MessageRpcListener() {
            @Override
            public void OnMessage(String senderId, String recverId, String sessionId, String msgId, long msgType, long srvType, long saveType, long reserved, boolean bMsgBinary, boolean bSendSelf, byte[] msg, long time) {
                // The payload is decoded as UTF-8 for the log even when bMsgBinary is true.
                LogUtils.e(TAG, "OnMessage:senderId=" + senderId + " recverId=" + recverId + " msgId=" + msgId + " msgType=" + msgType + " srvType=" + srvType + "saveType=" + saveType + "bMsgBinary=" + bMsgBinary
                        + "bSendSelf=" + bSendSelf + " time=" + time + " msg=" + new String(msg, StandardCharsets.UTF_8));

                SuperBaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Branches are chosen by srvType, and a type that matches none of them is
                        // ignored. A server quit causes the same full teardown as a dropped
                        // connection.
                        if (srvType == SignalType.AirServerQuit) {
                            disConnectSuper();
                        } else if (srvType == SignalType.AirDisconnectSender) {
                            stopTouPingSuper();

                        } else if (srvType == SignalType.AirHttpRespone) {
                            // The request timeout is cancelled before the callback is checked, so
                            // a late reply also stops the timer. A reply whose id differs from
                            // SignalNetUtils.Id_Request is dropped without either callback firing.
                            CallbackRequest callbackRequest = CallbackManager.getCallbackRequest();
                            SignalNetUtils.countDownTimerRequest.cancel();
                            if (callbackRequest != null) {
                                String json = new String(msg, StandardCharsets.UTF_8);
                                try {
                                    SignalResp signalResp = JSON.parseObject(json, SignalResp.class);
                                    if (signalResp.getId().equals(SignalNetUtils.Id_Request)) {
                                        callbackRequest.onSuccess(json);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callbackRequest.onError(getString(R.string.json_parse_error));
                                }
                            }
                        } else if (srvType == SignalType.AirMediaResponse) {
                            String json = new String(msg, StandardCharsets.UTF_8);
                            // An empty payload is skipped. Otherwise playtime and button from the
                            // parsed status go to the doMediaPlayProgress hook.
                            if (EmptyUtil.isNotEmpty(json))
                            {
                                MediaStatusResp mediaStatusResp = JSON.parseObject(json, MediaStatusResp.class);
                                doMediaPlayProgress(mediaStatusResp.getPlaytime(),mediaStatusResp.getButton());
                            }
                        } else if (srvType == SignalType.AirMediaStop) {
                            doMediaStopFromPC();
                        }
                    }
                });
            }
        });

        WxSDKManager.setConnectListener(new ConnectListener() {
            @Override
            public void onDisconnect(int code) {
                LogUtils.e(TAG, "断线了。。。。");
                SuperBaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disConnectSuper();
                    }
                });
            }

            @Override
            public void OnLoginNty(int result, String userId, String deviceId, String name, String extra, long loginTime, long serverTime) {

            }

            @Override
            public void OnLogoutNty(int result, String userId, String deviceId, long logoutTime, long serverTime) {

            }

            @Override
            public void reConnecting(int times) {
                // Retries are only logged. Nothing visible changes until reConnectSuccess or a
                // disconnect.
                LogUtils.e(TAG, "重连中。。。重连第" + times + "次");
            }

            @Override
            public void reConnectSuccess() {
                LogUtils.e(TAG, "重连成功");
                // Posted to the UI thread because ReLoginSuccess shows toasts and may run
                // disConnectSuper.
                runOnUiThread(SuperBaseActivity.this::ReLoginSuccess);
            }

            @Override
            public void reConnectError() {
                LogUtils.e(TAG, "重连失败");
            }
        });
    }

    /**
     * Sends the re-login request after the SDK reconnects. A response code of 0 counts as success.
     * Any other code shows a failure toast and tears the session down. onError only shows the
     * toast and closes the dialog, leaving the session as it is.
     */
    private void ReLoginSuccess() {
        SignalNetUtils.ReLoginSuccess(new CallbackRequest() {
            @Override
            public void onSuccess(String response) {
                closeLoadingDialog(SuperBaseActivity.this);
                LogUtils.e("hwksss", "ReLoginSuccess:接口返回:" + response);
                LanResultResp loginResp = JSON.parseObject(response, LanResultResp.class);
                if (loginResp.getCode() == 0) {
                    ToastUtils.showToast(SuperBaseActivity.this, "重连成功");
                } else {
                    ToastUtils.showToast(SuperBaseActivity.this, "重连失败");
                    disConnectSuper();
                }
            }

            @Override
            public void onError(String errorText) {
                ToastUtils.showToast(SuperBaseActivity.this, "重连失败");
                closeLoadingDialog(SuperBaseActivity.this);
            }
        });
    }

    /**
     * Stops only screen mirroring and clears its flag. The signalling connection stays open,
     * unlike disConnectSuper.
     */
    public void stopTouPingSuper() {
        WXApp.getInstance.isAirStart = false;
        screenshare.GetInstance().Stop();
    }
    public void doMediaStopFromPC() {

    }

    public void doMediaPlayProgress(int playtime, int button) {

    }

    /**
     * Stores the new state, then calls wifiChange so subclasses can react to it.
     */
    public void setIsNet(boolean isNet) {
        this.isNet = isNet;
        wifiChange();
    }

    public void wifiChange() {

    }



    /**
     * In the capture or center screen this only marks the link as down and returns, and the center
     * screen also shows the no-network toast when isNet is false. Everywhere else the order is:
     * cancel both timers, stop each active sharing mode, close the media server, log out of the
     * SDK, close the dialog, clear WXApp, then navigate.
     */
    public void disConnectSuper() {

        if (WXApp.getInstance.isCaptureActivity) {
            SignalNetUtils.isConnect = false;
            return;
        } else if (WXApp.getInstance.isCenterActivity) {
            SignalNetUtils.isConnect = false;
            if (!isNet)
                ToastUtils.showToast(this, getString(R.string.nonet));
            return;
        }
        SignalNetUtils.isConnect = false;
        SignalNetUtils.countDownTimerKeepLive.cancel();
        SignalNetUtils.countDownTimerRequest.cancel();
        // Each sharing flag is checked and cleared separately. If two flags are set, for example
        // isAirStart and isAirCamera, Stop is called twice.
        if (WXApp.getInstance.isAirStart) {
            WXApp.getInstance.isAirStart = false;
            screenshare.GetInstance().Stop();
        }
        if (WXApp.getInstance.isAirDesktop) {
            WXApp.getInstance.isAirDesktop = false;
            screenshare.GetInstance().Stop();
        }
        if (WXApp.getInstance.isAirCamera) {
            WXApp.getInstance.isAirCamera = false;
            screenshare.GetInstance().Stop();
        }
        if (WXApp.getInstance.isShareMedia) {
            // If clearStream or closeAllConnections throws IOException, mMediaServer keeps its
            // reference, but isShareMedia is still cleared afterwards.
            try {
                if (WXApp.getInstance.mMediaServer != null) {
                    WXApp.getInstance.mMediaServer.clearStream();
                    WXApp.getInstance.mMediaServer.closeAllConnections();
                    WXApp.getInstance.mMediaServer = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            WXApp.getInstance.isShareMedia = false;
        }
        WxSDK.logout(null);
        closeLoadingDialog(this);
        WXApp.getInstance.destory();
        // In the background the connect screen is opened on the next onResume
        if (PackageUtil.isAppOnForeground(this)) {
            // When ConnectActivity is already in front it is not launched again, which avoids
            // restarting it on every disconnect callback.
            if (!PackageUtil.getCurrentActivityName(this).equals(ConnectActivity.class.getName())) {
                Intent intent = new Intent(getApplicationContext(), ConnectActivity.class);
                intent.putExtra("isNormalDisconnect", WXApp.getInstance.isNormalDisconnect);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else {
            isStartConnectActivity = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed directly: closeLoadingDialog does nothing once the activity is destroyed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
        // Dropping the reference lets the dialog be collected along with this activity.
        mLoadingDialog = null;
        // The popup is dismissed directly for the same reason as the dialog, before
        // super.onDestroy runs.
        if (basePopupView != null) {
            basePopupView.dismiss();
            basePopupView = null;
        }
        super.onDestroy();
    }
}
