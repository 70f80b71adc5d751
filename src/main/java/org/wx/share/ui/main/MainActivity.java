/*
 * Runs the home screen: it sizes the layout from the screen width, then turns taps on the function
 * tiles into one of several sharing modes against a remote receiver. The modes are screen casting
 * through a media projection, desktop sync, mouse control, camera sharing and local media playback
 * served over HTTP. Mode state is shared through WXApp flags (isAirStart, isAirDesktop,
 * isAirMouse, isShareMedia, mMediaServer) and SignalNetUtils static fields, and each doCheck
 * method reads these flags and, where another mode is running, asks the user to stop it first.
 * Taps that need a floating window store their action in clickType and resume once overlay
 * permission and the 1x1 window exist. Casting runs requestPermission, startWindowView,
 * doCheckAirStart, doAirStart, the projection result in onActivityResult, then AirStart; AirStop's
 * STOP_* argument picks what to launch once the server confirms the stop.
 */
package org.wx.share.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.quanodor.screenshare.screenshare;
import com.yhao.floatwindow.FloatWindow;

import java.io.IOException;
import java.util.List;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.AirStartResp;
import org.wx.share.bean.LanResultResp;
import org.wx.share.bean.MediaResp;
import org.wx.share.net.signal.SignalNetUtils;
import org.wx.share.net.signal.callback.CallbackRequest;
import org.wx.share.receiver.MyBroadcastReceive;
import org.wx.share.signal.SignalType;
import org.wx.share.signal.SignalUtils;
import org.wx.share.ui.BaseActivity;
import org.wx.share.ui.camera.CameraShareActivity;
import org.wx.share.ui.desktopsync.DesktopSyncActivity;
import org.wx.share.ui.filepick.FileItem;
import org.wx.share.ui.filepick.file.FileActivity;
import org.wx.share.ui.filepick.image.ImageActivity;
import org.wx.share.ui.filepick.media.MediaActivity;
import org.wx.share.ui.filepick.media.MediaPlayActivity;
import org.wx.share.ui.login.CaptureActivity;
import org.wx.share.ui.me.PersonCenterActivity;
import org.wx.share.ui.mouse.MouseActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.SPUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.utils.UIUtil;
import org.wx.share.view.ShadowViewRelativeLayout;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so the microphone request made in
 * requestPermission comes back through onPermissionsGranted or onPermissionsDenied.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.iv_center)
    ImageView ivCenter;

    @BindView(R.id.iv_qr)
    ImageView ivQr;

    @BindView(R.id.iv_bg)
    ImageView ivBg;

    @BindView(R.id.tv_doc)
    TextView tvDoc;

    @BindView(R.id.tv_photo)
    TextView tvPhoto;

    @BindView(R.id.tv_audioandvideo)
    TextView tvAudioandvideo;

    @BindView(R.id.tv_desktopsync)
    TextView tvDesktopsync;

    @BindView(R.id.tv_mouse)
    TextView tvMouse;

    @BindView(R.id.tv_camera)
    TextView tvCamera;

    @BindView(R.id.tv_share)
    TextView tvShare;

    @BindView(R.id.shadowViewRelativeLayout)
    ShadowViewRelativeLayout shadowViewRelativeLayout;

    @BindView(R.id.rl_playing)
    RelativeLayout rlPlaying;

    @BindView(R.id.rl_stopplay)
    RelativeLayout rlStopPlay;

    @BindView(R.id.tv_shaing)
    TextView tvShaing;

    @BindView(R.id.ll_function)
    LinearLayout llFunction;

    @BindView(R.id.tv_playing)
    TextView tvPlaying;

    /**
     * Passed to EasyPermissions when asking for the microphone; the callbacks below don't compare
     * the request code they get.
     */
    private static final int REQUEST_PERMISSIONS = 0x02;
    /**
     * Matched in onActivityResult to resume the pending tile action after the overlay settings
     * screen returns.
     */
    private static final int REQUEST_CODE_FOR_OVERLAY = 0x201;

    /**
     * Codes for AirStop's follow-up once the server confirms the stop: 1 to 4 each start another
     * step, while STOP_NULL and STOP_MEDIA start nothing from the callback.
     */
    private static int STOP_NULL = 0;
    private static int STOP_DISCONNECT = 1;
    private static int STOP_DESKTOP = 2;
    private static int STOP_MOUSE = 3;
    private static int STOP_CAMERA = 4;
    private static int STOP_MEDIA = 5;

    /**
     * onClick drops any tap that comes within this many milliseconds of the last accepted one.
     */
    private static final int DB_CLICK_TIME = 1000;

    private Context mContext;
    /**
     * Set in onResume from the shared media item's getFileSize cast to int; doStopShare treats 1
     * as video and any other value as audio.
     */
    private int mType = 0;

    /**
     * Pending action for startOnePixelWindowService: 1 cast, 2 audio/video, 3 camera. It is set
     * before startWindowView because the overlay settings round trip returns through
     * onActivityResult, which then relies on this stored value.
     */
    private int clickType = 0;

    /**
     * Only the microphone is requested, and only when the "audio" preference is on (see
     * requestPermission).
     */
    private String[] perms = new String[]{Manifest.permission.RECORD_AUDIO};  //所需权限

    /**
     * Created and registered in init, unregistered in onDestroy.
     */
    private MyBroadcastReceive broadcastReceive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding has to run before init, because init changes the layout params of the bound
        // views ivQr, ivBg, shadowViewRelativeLayout and llFunction.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // This URL is where getAirMediaStatus asks for playback state and where media stop signals
        // are sent; it is rebuilt from the current local IP on each create.
        Constant.MediaPlayUrl = "http://" + PackageUtil.getLocalIpAddress() + ":8080";
        registerMyReceiver();
        //生成状态栏
        ImmersionBar.with(this)
                .statusBarColor(R.color.theme)     //状态栏颜色，不写默认透明色
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init();
        mContext = this;
        // The cast assumes ivQr sits in a LinearLayout; any exception here is only logged, and the
        // margin and visibility change are then skipped.
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivQr.getLayoutParams();
            params.rightMargin = UIUtil.dp2px(mContext, 3f);
            ivQr.setLayoutParams(params);
            ivQr.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //背景设置高度
        int width = UIUtil.getScreenWidth(this);
        // The banner keeps a 375:115 ratio to the screen width; with width 1080, 1080 * 115 / 375
        // = 331.2, truncated to 331 by integer division.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width * 115 / 375);
        ivBg.setLayoutParams(layoutParams);
        //中间圆圈设置高度
        int centerWH = width * 389 / 1080;
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(centerWH, centerWH);
        layoutParams2.topMargin = (int) getResources().getDimension(R.dimen.dp_16);
        layoutParams2.bottomMargin = (int) getResources().getDimension(R.dimen.dp_15);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

        shadowViewRelativeLayout.setLayoutParams(layoutParams2);

        //下方布局的高度
        int margin = (int) getResources().getDimension(R.dimen.dp_10);
        // The tile grid is kept square and as wide as the screen minus the margin on each side;
        // with width 1080 and a 30 px margin it is 1020 x 1020.
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(width - margin * 2, width - margin * 2);
        llParams.setMargins(margin, margin, margin, margin);
        llFunction.setLayoutParams(llParams);

    }

    /**
     * 开启窗口
     */
    private void startWindowView() {
        // From API 23 on, drawing overlays needs a user grant. Without it the overlay settings
        // screen opens and onActivityResult checks again; below 23 the flow goes straight on.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(mContext)) {
                startOnePixelWindowService();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_FOR_OVERLAY);
            }
        } else {
            startOnePixelWindowService();
        }

    }

    /**
     * 开启窗口
     */
    private void startOnePixelWindowService() {
        // The WXApp flag makes the window get built once per process; nothing here resets it, so
        // later taps skip straight to the clickType dispatch.
        if (!WXApp.getInstance.isCreateWindow) {
            WXApp.getInstance.isCreateWindow = true;
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageResource(R.mipmap.ic_launcher);

            // A 1x1 image window at the top-left corner, also shown over the home screen.
            FloatWindow
                    .with(getApplicationContext())
                    .setView(imageView)
                    .setWidth(1)
                    .setHeight(1)
                    .setX(0)
                    .setY(0)
                    .setDesktopShow(true)   // 桌面显示
                    .build();
        }
        // Resumes the tile the user tapped; clickType 0 or any other value does nothing after the
        // window step.
        if (clickType == 1) {
            doCheckAirStart();
        } else if (clickType == 2) {
            doCheckAirMedia();
        } else if (clickType == 3) {
            doCheckCamera();
        }
    }

    /**
     * Asks the media server for playback state; on reply code 0 it opens MediaPlayActivity with
     * the play time and button state from the reply plus the file details held by mMediaServer.
     */
    private void getAirMediaStatus() {
        showLoadingDialog(MainActivity.this, getString(R.string.qingqiuzhong));
        SignalNetUtils.AirMediaStatus(Constant.MediaPlayUrl, new CallbackRequest() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("hwksss", "getAirMediaStatus:接口返回:" + result);
                closeLoadingDialog(MainActivity.this);

                // The reply is parsed twice: first as LanResultResp for the code and message, then
                // as MediaResp for the data block.
                LanResultResp lanResultResp = JSON.parseObject(result, LanResultResp.class);
                if (lanResultResp.getCode() == 0) {
                    MediaResp mediaResp = JSON.parseObject(result, MediaResp.class);
                    // A share stopped before this answer has no media server and no player to open.
                    if (WXApp.getInstance.mMediaServer == null) {
                        return;
                    }
                    Intent intent = new Intent(mContext, MediaPlayActivity.class);
                    FileItem fileItem = WXApp.getInstance.mMediaServer.getFileInfo();

                    intent.putExtra(Constant.MEDIA_START, mediaResp.getData().getPlaytime());
                    intent.putExtra(Constant.MEDIA_BTN, mediaResp.getData().getButton());
                    intent.putExtra(Constant.MEDIA_FROM, 3);
                    intent.putExtra(Constant.MEDIA_PATH, fileItem.getPath());
                    intent.putExtra(Constant.MEDIA_NAME, fileItem.getName());
                    intent.putExtra(Constant.MEDIA_LEN, fileItem.getTimelen());
                    // Carries the same getFileSize int that onResume stores in mType, where 1
                    // means video.
                    intent.putExtra(Constant.MEDIA_TYPE, (int) fileItem.getFileSize());
                    startActivity(intent);
                } else {
                    showCustomPopSingleButton(mContext, getString(R.string.yinshipingongxiang), lanResultResp.getMsg(), getString(R.string.zhidaole));

                }
            }

            @Override
            public void onError(String err) {
                closeLoadingDialog(MainActivity.this);
                ToastUtils.showToast(mContext, err);
            }
        });
    }

    /**
     * 结束播放状态
     */
    private void doStopShare() {
        // The prompt wording follows mType from onResume: 1 gives the video text, anything else
        // the audio text. Confirming runs doStopMediaShare.
        String toPingName = "";
        if (mType == 1) {
            toPingName = getString(R.string.iscloseshareingvideo);
        } else {
            toPingName = getString(R.string.iscloseshareingaudio);

        }
        showCustomPop(mContext, getString(R.string.yinshipingongxiang), toPingName,
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        doStopMediaShare();
                    }
                });
    }

    /**
     * Camera gate. While casting with an active projection, confirming stops the cast, and
     * AirStop(STOP_CAMERA) opens the camera once the server answers code 0. If isAirStart is set
     * but no projection is running, the tap does nothing. While media is shared, confirming stops
     * it and still sends AirStop so the camera opens on the server's answer. Otherwise the camera
     * opens at once.
     */
    private void doCheckCamera() {
        if (WXApp.getInstance.isAirStart) {
            if (MediaProjectionHelper.getInstance().isStartShare()) {
                showCustomPop(mContext, getString(R.string.shenqingtouping), getString(R.string.closedesktop2camera), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AirStop(STOP_CAMERA);
                    }
                });
            }
        } else {
            if (WXApp.getInstance.isShareMedia) {
                showCustomPop(mContext, getString(R.string.shenqingtouping), getString(R.string.closemedia2camera), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        doStopMediaShare();
                        AirStop(STOP_CAMERA);
                    }
                });
            } else {
                Intent intent = new Intent(mContext, CameraShareActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Clears isShareMedia first and always sends the MediaStop signal. Teardown of the media
     * server is skipped when none is set, and the playing bar is hidden either way.
     */
    private void doStopMediaShare() {
        WXApp.getInstance.isShareMedia = false;
        SignalUtils.getInstance().setMediaStop(SignalType.MediaStop, Constant.MediaPlayUrl);
        try {
            if (WXApp.getInstance.mMediaServer != null) {
                WXApp.getInstance.mMediaServer.clearStream();
                WXApp.getInstance.mMediaServer.closeAllConnections();
                WXApp.getInstance.mMediaServer = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        rlPlaying.setVisibility(View.GONE);
    }

    /**
     * Same gate as doCheckCamera, except the follow-up after AirStop(STOP_MOUSE) or with no
     * conflict is AirStartMouse.
     */
    private void doCheckMouse() {
        if (WXApp.getInstance.isAirStart) {
            if (MediaProjectionHelper.getInstance().isStartShare()) {
                showCustomPop(mContext, getString(R.string.shubiaoyaokongqi), getString(R.string.closetouping2mouse), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AirStop(STOP_MOUSE);
                    }
                });
            }
        } else {
            if (WXApp.getInstance.isShareMedia) {
                showCustomPop(mContext, getString(R.string.shubiaoyaokongqi), getString(R.string.closemedia2mouse), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        doStopMediaShare();
                        AirStop(STOP_MOUSE);
                    }
                });
            } else {
                AirStartMouse();
            }
        }
    }

    /**
     * Same gate as doCheckCamera, except the follow-up after AirStop(STOP_DESKTOP) or with no
     * conflict is AirRequestDesktop.
     */
    private void doCheckDesktop() {
        if (WXApp.getInstance.isAirStart) {
            if (MediaProjectionHelper.getInstance().isStartShare()) {
                showCustomPop(mContext, getString(R.string.zhuomiantongbu), getString(R.string.closetouping2desktop), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AirStop(STOP_DESKTOP);
                    }
                });
            }
        } else {
            if (WXApp.getInstance.isShareMedia) {
                showCustomPop(mContext, getString(R.string.zhuomiantongbu), getString(R.string.closemedia2desktop), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        doStopMediaShare();
                        AirStop(STOP_DESKTOP);
                    }
                });
            } else {
                AirRequestDesktop();
            }
        }
    }

    /**
     * Only the casting state is checked here, not isShareMedia. When not casting, the media picker
     * opens directly.
     */
    private void doCheckAirMedia() {
        if (WXApp.getInstance.isAirStart) {
            if (MediaProjectionHelper.getInstance().isStartShare()) {
                showCustomPop(mContext, getString(R.string.yinshipingongxiang), getString(R.string.closetouping2media), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // STOP_MEDIA has no follow-up in AirStop's callback, so the picker is
                        // opened here right away, without waiting for the server's stop answer.
                        AirStop(STOP_MEDIA);
                        Intent intent = new Intent(mContext, MediaActivity.class);
                        startActivity(intent);
                    }
                });
            }
        } else {
            Intent intent = new Intent(mContext, MediaActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reached with clickType 1. Media sharing is checked first; otherwise a running desktop sync
     * or mouse session gets a confirm prompt before doAirStart, and with neither running
     * doAirStart runs at once.
     */
    private void doCheckAirStart() {
        if (WXApp.getInstance.isShareMedia) {
            showCustomPop(mContext, getString(R.string.shenqingtouping), getString(R.string.closemedia2touping), new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    doStopMediaShare();
                    // This worker thread waits one second after the media stop was sent, then
                    // hands doAirStart to the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An interrupt is only logged; doAirStart is still posted after
                                // it.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // doAirStart starts the projection helper with this activity, so it is
                            // handed back to the UI thread.
                            runOnUiThread(MainActivity.this::doAirStart);
                        }
                    }).start();

                }
            });
        } else {
            if (WXApp.getInstance.isAirDesktop) {
                showCustomPop(mContext, getString(R.string.shenqingtouping), getString(R.string.closedesktop2camera), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        doAirStart();
                    }
                });
            } else {
                if (WXApp.getInstance.isAirMouse) {
                    showCustomPop(mContext, getString(R.string.shenqingtouping), getString(R.string.closedesktop2camera), new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            doAirStart();
                        }
                    });
                } else {
                    doAirStart();
                }
            }
        }
    }
    /**
     * Acts as a toggle. When no projection is running the helper is started, and onActivityResult
     * handles MediaProjectionHelper.REQUEST_CODE and calls AirStart on success. When one is
     * running, the tap ends the cast through AirStop(STOP_NULL), which launches nothing
     * afterwards.
     */
    private void doAirStart() {
        if (!MediaProjectionHelper.getInstance().isStartShare()) {
            MediaProjectionHelper.getInstance().startService(MainActivity.this, getApplicationContext());
        } else {
            AirStop(STOP_NULL);
        }
    }

    /**
     * 投屏发送断开投屏指令
     */
    private void AirDisconnect() {
        showLoadingDialog(MainActivity.this, getString(R.string.qingqiuzhong));
        // On reply code 0 the disconnect is marked normal on WXApp before disConnectSuper runs;
        // any other code shows the server's message and keeps the connection state.
        SignalNetUtils.AirDisconnect(new CallbackRequest() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog(MainActivity.this);
                LogUtils.e("hwksss", "AirDisconnect:接口返回:" + result);
                LanResultResp lanResultResp = JSON.parseObject(result, LanResultResp.class);
                if (lanResultResp.getCode() == 0) {
                    WXApp.getInstance.isNormalDisconnect = true;
                    ToastUtils.showToast(mContext, getString(R.string.lianjieyiduankai));
                    disConnectSuper();
                } else {
                    ToastUtils.showToast(mContext, lanResultResp.getMsg());
                }
            }

            @Override
            public void onError(String err) {
                // A failed request only closes the loading dialog, with no message to the user.
                closeLoadingDialog(MainActivity.this);
            }
        });
    }

    /**
     * Called once projection consent succeeds. Code 0 stores the receiver's IP and port in
     * SignalNetUtils, sets isAirStart and starts streaming from TONG_PING_PORT to that address.
     * Every non-zero code first stops the projection and resets the button, then shows a dialog.
     */
    private void AirStart() {
        showLoadingDialog(MainActivity.this, getString(R.string.qingqiuzhong));
        SignalNetUtils.AirStart(mContext, new CallbackRequest() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog(MainActivity.this);
                LogUtils.e("hwksss", "AirStart:接口返回:" + result);
                LanResultResp resp = JSON.parseObject(result, LanResultResp.class);
                if (resp.getCode() == 0) {
                    AirStartResp airStartResp = JSON.parseObject(result, AirStartResp.class);
                    SignalNetUtils.SHARE_IP = airStartResp.getData().getIp();
                    SignalNetUtils.SHARE_PORT = airStartResp.getData().getAirPort();
                    WXApp.getInstance.isAirStart = true;
                    screenshare.GetInstance().Start(SignalNetUtils.TONG_PING_PORT, SignalNetUtils.SHARE_IP, SignalNetUtils.SHARE_PORT);
                } else if (resp.getCode() == -1001) {
                    stopTouPingService();
                    showCustomPopSingleButton(mContext, getString(R.string.shenqingtouping),
                            getString(R.string.toupingbeijujue), getString(R.string.zhidaole));
                } else if (resp.getCode() == -1005) {
                    stopTouPingService();
                    showCustomPopSingleButton(mContext, getString(R.string.shenqingtouping),
                            getString(R.string.qitayonghuquanpingbofang),
                            getString(R.string.zhidaole));
                } else if (resp.getCode() == -1006) {
                    stopTouPingService();
                    showCustomPopSingleButton(mContext, getString(R.string.shenqingtouping),
                            getString(R.string.toupingshebeishuliangyidashangxian),
                            getString(R.string.zhidaole));
                } else {
                    stopTouPingService();
                    // Any other code falls back to the message text: a message containing "The
                    // number of screen" gets the localized limit dialog, and any other message is
                    // shown as the server sent it.
                    if (resp.getMsg().contains("The number of screen")) {
                        showCustomPopSingleButton(mContext, getString(R.string.shenqingtouping),
                                getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                    } else {
                        showCustomPopSingleButton(mContext, getString(R.string.shenqingtouping), resp.getMsg(), getString(R.string.zhidaole));
                    }
                }
            }

            @Override
            public void onError(String err) {
                closeLoadingDialog(MainActivity.this);
                ToastUtils.showToast(mContext, err);
            }
        });
    }

    /**
     * Resets the share button to its start look, then stops the projection service; AirStart
     * failures, AirStop, stopTouPingSuper and onDestroy all go through here.
     */
    private void stopTouPingService() {
        setStopShreView();
        MediaProjectionHelper.getInstance().stopService();
    }

    /**
     * Local teardown comes before the request: isAirStart is cleared, the stream and projection
     * are stopped, so the local cast is over even if the server later answers with an error. Only
     * on code 0 does airstopType pick a follow-up, e.g. AirStop(STOP_MOUSE) then calls
     * AirStartMouse.
     */
    private void AirStop(final int airstopType) {
        WXApp.getInstance.isAirStart = false;
        screenshare.GetInstance().Stop();
        stopTouPingService();
        showLoadingDialog(MainActivity.this, getString(R.string.qingqiuzhong));
        SignalNetUtils.AirStop(new CallbackRequest() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog(MainActivity.this);
                LogUtils.e("hwksss", "AirStop:接口返回:" + result);
                LanResultResp lanResultResp = JSON.parseObject(result, LanResultResp.class);
                if (lanResultResp.getCode() == 0) {
                    if (airstopType == STOP_DISCONNECT) {
                        AirDisconnect();
                    } else if (airstopType == STOP_DESKTOP) {
                        AirRequestDesktop();
                    } else if (airstopType == STOP_MOUSE) {
                        AirStartMouse();
                    } else if (airstopType == STOP_CAMERA) {
                        startActivity(new Intent(mContext, CameraShareActivity.class));
                    }
                } else {
                    ToastUtils.showToast(mContext, lanResultResp.getMsg());
                }
            }

            @Override
            public void onError(String err) {
                closeLoadingDialog(MainActivity.this);
                ToastUtils.showToast(mContext, err);
            }
        });
    }

    /**
     * First of two desktop steps: a reply of code 0 gives the receiver's IP and port, stored in
     * SignalNetUtils before AirStartDesktop uses them to start the stream.
     */
    private void AirRequestDesktop() {
        showLoadingDialog(MainActivity.this, getString(R.string.lianjiezhong));
        SignalNetUtils.AirRequestDesktop(mContext, new CallbackRequest() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog(MainActivity.this);
                LogUtils.e("hwksss", "AirRequestDesktop:接口返回:" + result);
                LanResultResp resp = JSON.parseObject(result, LanResultResp.class);
                if (resp.getCode() == 0) {
                    AirStartResp airStartResp = JSON.parseObject(result, AirStartResp.class);
                    SignalNetUtils.SHARE_IP = airStartResp.getData().getIp();
                    SignalNetUtils.SHARE_PORT = airStartResp.getData().getAirPort();
                    AirStartDesktop();
                } else if (resp.getCode() == -1001) {
                    showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                            getString(R.string.toupingbeijujue), getString(R.string.zhidaole));
                } else if (resp.getCode() == -1005) {
                    showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                            getString(R.string.qitayonghuquanpingbofang),
                            getString(R.string.zhidaole));
                } else if (resp.getCode() == -1002) {
                    showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                            getString(R.string.yourenkongzhizhuomianle), getString(R.string.zhidaole));
                } else if (resp.getCode() == -1004) {
                    showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                            getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                } else if (resp.getCode() == -1006) {
                    showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                            getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                } else {
                    if (resp.getMsg().contains("The number of screen")) {
                        showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                                getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                    } else {
                        showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu), resp.getMsg(), getString(R.string.zhidaole));
                    }
                }
            }

            @Override
            public void onError(String err) {
                closeLoadingDialog(MainActivity.this);
                ToastUtils.showToast(mContext, err);
            }
        });
    }

    private void AirStartDesktop() {
        WXApp.getInstance.isAirDesktop = true;
        // isAirDesktop is set and the stream started before the server answers. Any non-zero reply
        // code or network error clears the flag and stops the stream again.
        screenshare.GetInstance().Start(SignalNetUtils.TONG_PING_PORT, SignalNetUtils.SHARE_IP, SignalNetUtils.SHARE_PORT);
        SignalNetUtils.AirStartDesktop(mContext, new CallbackRequest() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog(MainActivity.this);
                LogUtils.e("hwksss", "AirStartDesktop:接口返回:" + result);
                LanResultResp lanResultResp = JSON.parseObject(result, LanResultResp.class);
                // Code 0 opens DesktopSyncActivity with the stream already running and
                // isAirDesktop still set.
                if (lanResultResp.getCode() == 0) {
                    Intent intent = new Intent(mContext, DesktopSyncActivity.class);
                    startActivity(intent);
                } else if (lanResultResp.getCode() == -1001) {
                    showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                            getString(R.string.toupingbeijujue), getString(R.string.zhidaole));
                } else if (lanResultResp.getCode() == -1005) {
                    showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                            getString(R.string.qitayonghuquanpingbofang),
                            getString(R.string.zhidaole));
                } else if (lanResultResp.getCode() == -1002) {
                    showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                            getString(R.string.yourenkongzhizhuomianle), getString(R.string.zhidaole));
                } else if (lanResultResp.getCode() == -1003) {
                    showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                            getString(R.string.yourenkongzhizhuomianle), getString(R.string.zhidaole));
                } else if (lanResultResp.getCode() == -1004) {
                    showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                            getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                } else if (lanResultResp.getCode() == -1006) {
                    showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                            getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                } else {
                    // Unlike AirStart, a message without "The number of screen" is replaced by a
                    // fixed string resource instead of the server's text.
                    if(lanResultResp.getMsg().contains("The number of screen")){
                        showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                                getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                    }else{
                        showCustomPopSingleButton(mContext, getString(R.string.zhuomiantongbu),
                                getString(R.string.mousezhanyong), getString(R.string.zhidaole));
                    }

                }

                // Runs after the dialog is chosen, so every failure code clears the flag and stops
                // the stream set at the top of this method.
                if (lanResultResp.getCode() != 0) {
                    WXApp.getInstance.isAirDesktop = false;
                    screenshare.GetInstance().Stop();
                }
            }

            @Override
            public void onError(String err) {
                WXApp.getInstance.isAirDesktop = false;
                screenshare.GetInstance().Stop();
                closeLoadingDialog(MainActivity.this);
                ToastUtils.showToast(mContext, err);
            }
        });
    }

    /**
     * Code 0 sets isAirMouse and opens MouseActivity. Failure codes leave isAirMouse as it was,
     * while a network error clears it.
     */
    private void AirStartMouse() {
        showLoadingDialog(MainActivity.this, getString(R.string.qingqiuzhong));
        SignalNetUtils.AirStartMouse(new CallbackRequest() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog(MainActivity.this);
                LogUtils.e("hwksss", "AirStartMouse:接口返回:" + result);
                LanResultResp lanResultResp = JSON.parseObject(result, LanResultResp.class);
                if (lanResultResp.getCode() == 0) {
                    WXApp.getInstance.isAirMouse = true;
                    Intent intent = new Intent(mContext, MouseActivity.class);
                    startActivity(intent);
                } else if (lanResultResp.getCode() == -1001) {
                    showCustomPopSingleButton(mContext, getString(R.string.shubiaoyaokongqi), getString(R.string.toupingbeijujue), getString(R.string.zhidaole));

                } else if (lanResultResp.getCode() == -1005) {
                    showCustomPopSingleButton(mContext, getString(R.string.shubiaoyaokongqi),
                            getString(R.string.qitayonghuquanpingbofang),
                            getString(R.string.zhidaole));
                } else if (lanResultResp.getCode() == -1003) {
                    showCustomPopSingleButton(mContext, getString(R.string.shubiaoyaokongqi),
                            getString(R.string.yourenkongzhizhuomianle), getString(R.string.zhidaole));
                } else if (lanResultResp.getCode() == -1004) {
                    showCustomPopSingleButton(mContext, getString(R.string.shubiaoyaokongqi),
                            getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                } else if (lanResultResp.getCode() == -1006) {
                    showCustomPopSingleButton(mContext, getString(R.string.shubiaoyaokongqi),
                            getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                } else {
                    if(lanResultResp.getMsg().contains("The number of screen")){
                        showCustomPopSingleButton(mContext, getString(R.string.shubiaoyaokongqi),
                                getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                    }else{
                        showCustomPopSingleButton(mContext, getString(R.string.shubiaoyaokongqi),
                                lanResultResp.getMsg(), getString(R.string.zhidaole));
                    }
                }
            }

            @Override
            public void onError(String err) {
                closeLoadingDialog(MainActivity.this);
                WXApp.getInstance.isAirMouse = false;
                ToastUtils.showToast(mContext, err);
            }
        });
    }

    /**
     * Puts the share button back to its start label, gray text and start icon above the text.
     */
    private void setStopShreView() {
        tvShare.setText(getString(R.string.kaishitouping));
        tvShare.setTextColor(getResources().getColor(R.color.grayTextColor));
        tvShare.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_share_start, null), null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The capture consent's result is handed on, with its result code and intent, to
        // createVirtualDisplay.
        if (requestCode == MediaProjectionHelper.REQUEST_CODE) {
            boolean audio;
            // The "audio" preference defaults to true on Android 10 (Q) and later and to false
            // below; requestPermission reads it with the same defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                audio = (boolean) SPUtil.get(mContext, "audio", true);
            } else {
                audio = (boolean) SPUtil.get(mContext, "audio", false);
            }
            MediaProjectionHelper.getInstance().createVirtualDisplay(this, audio, requestCode, resultCode, data, new MediaProjectionHelper.CallBack() {
                @Override
                public void onSuccess() {
                    AirStart();

                    // The button switches to its stop look right after AirStart is sent, before
                    // the server answers; failure codes undo this through stopTouPingService.
                    tvShare.setText(R.string.jieshutouping);
                    tvShare.setTextColor(getResources().getColor(R.color.red_text));
                    tvShare.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_share_stop, null), null, null);
                }

                @Override
                public void onError() {
                    setStopShreView();
                }
            });
        } else if (requestCode == REQUEST_CODE_FOR_OVERLAY) {
            // After the overlay settings screen the grant is checked again; only if it now exists
            // does the pending clickType action run, otherwise nothing happens.
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(mContext)) {
                    startOnePixelWindowService();
                }
            }
        } else if (requestCode == 3360 && resultCode == 3360) {
            if (data != null) {
                String postStr = data.getStringExtra("captureerr");
                if (EmptyUtil.isNotEmpty(postStr)) {
                    showChangeWifiPop(mContext, getString(R.string.lianjieshibai), getString(R.string.differentnetpleasechang), getString(R.string.quqiehuan), new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            ToastUtils.isShow(false);
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        }
                    });
                }
            }
        } else if (requestCode == 3360 && resultCode == 3361) {
            // Result 3361 turns toasts back on after 4000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.isShow(true);
                }
            },4000);

        }
    }

    @Override
    public void stopTouPingSuper() {
        // Besides the base behavior, also stops the projection and resets the share button.
        super.stopTouPingSuper();
        stopTouPingService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Toasts are switched off while the screen is paused; onResume turns them back on after a
        // delay.
        ToastUtils.isShow(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If the signal link dropped while the activity was stopped, the base disconnect handling
        // runs on return.
        if (!SignalNetUtils.isConnect) {
            disConnectSuper();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The playing bar is rebuilt from the shared media server's file info, where getFileSize
        // is used as the type code: 1 gives the video label and icon, anything else the audio
        // ones.
        if (WXApp.getInstance.isShareMedia) {
            rlPlaying.setVisibility(View.VISIBLE);
            Drawable drawable;
            FileItem fileItem = WXApp.getInstance.mMediaServer.getFileInfo();
            tvPlaying.setText(fileItem.getName());
            mType = (int) fileItem.getFileSize();
            if (mType == 1) {
                tvShaing.setText(getString(R.string.shipingongxianging));
                drawable = getResources().getDrawable(R.drawable.share_v);
            } else {
                tvShaing.setText(getString(R.string.yinpingongxianging));
                drawable = getResources().getDrawable(R.drawable.share_a);
            }
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first or the icon would not show at its size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvShaing.setCompoundDrawables(drawable, null, null, null);
        } else {
            rlPlaying.setVisibility(View.GONE);
        }
        // Toasts come back on 3000 ms after each resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.isShow(true);
            }
        }, 3000);
    }

    @Override
    public void doMediaStopFromPC() {
        WXApp.getInstance.isShareMedia = false;
        try {
            if (WXApp.getInstance.mMediaServer != null) {
                WXApp.getInstance.mMediaServer.clearStream();
                WXApp.getInstance.mMediaServer.closeAllConnections();
                WXApp.getInstance.mMediaServer = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        rlPlaying.setVisibility(View.GONE);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in init is released first.
        if (broadcastReceive != null) {
            unregisterReceiver(broadcastReceive);
        }
        if (MediaProjectionHelper.getInstance().isStartShare()) {
            stopTouPingService();
        }
        // isStartShare is read again after the stop above, so whether AirDisconnect runs directly
        // or after AirStop(STOP_DISCONNECT) depends on what stopService left in the helper.
        if (!MediaProjectionHelper.getInstance().isStartShare()) {
            AirDisconnect();
        } else {
            AirStop(STOP_DISCONNECT);
        }

        // Ends any running media share the same way doStopMediaShare does, stop signal included.
        if (WXApp.getInstance.isShareMedia) {
            WXApp.getInstance.isShareMedia = false;
            SignalUtils.getInstance().setMediaStop(SignalType.MediaStop, Constant.MediaPlayUrl);
            try {
                if (WXApp.getInstance.mMediaServer != null) {
                    WXApp.getInstance.mMediaServer.clearStream();
                    WXApp.getInstance.mMediaServer.closeAllConnections();
                    WXApp.getInstance.mMediaServer = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            rlPlaying.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

    private void registerMyReceiver() {
        // Maps the reported rotation before sending it: 90 becomes 270 and 270 becomes 90, while
        // 0, 180 and any other value pass unchanged; e.g. a reported 90 is sent as 270.
        broadcastReceive = new MyBroadcastReceive(this, new MyBroadcastReceive.RatationAngleCallback() {
            @Override
            public void angle(int mangel) {
                int angle = mangel;
                if (mangel != 0) {
                    if (mangel == 90)
                        angle = 270;
                    else if (mangel == 180) {
                        angle = 180;
                    } else if (mangel == 270) {
                        angle = 90;
                    }
                }
                SignalNetUtils.AirRotationAngle(angle);
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        // Only configuration-change broadcasts reach the receiver.
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(broadcastReceive, intentFilter);
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long exitTime = 0;   // 退出的时间
    private static final int EXIT_INTERVAL_TIME = 1500;

    @Override
    public void onBackPressed() {
        // A second press within 1500 ms kills the process: presses at 0 s and 1.2 s exit, while
        // presses at 0 s and 2 s just show the toast again.
        if (System.currentTimeMillis() - exitTime > EXIT_INTERVAL_TIME) {
            ToastUtils.showToast(this, getString(R.string.app_out));
            exitTime = System.currentTimeMillis();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Time of the last tap that onClick accepted.
     */
    private long dbclickTime = 0;

    @OnClick({R.id.rl_playing, R.id.rl_photo, R.id.rl_camera, R.id.rl_audioandvideo, R.id.rl_doc, R.id.rl_mouse, R.id.iv_center, R.id.shadowViewRelativeLayout, R.id.tv_off, R.id.rl_desktopsync, R.id.rl_stopplay, R.id.iv_qr})
    public void onClick(View view) {
        // The timestamp moves only on accepted taps: taps at 0 s, 0.6 s and 1.1 s run the first
        // and third (1100 > 1000) and drop the second.
        if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.rl_playing:
                    getAirMediaStatus();
                    break;
                case R.id.iv_qr:

                    // Request code 3360 is what onActivityResult matches for the scanner's answer.
                    startActivityForResult(new Intent(mContext, CaptureActivity.class), 3360);
                    break;
                case R.id.rl_photo:
                    startActivity(new Intent(mContext, ImageActivity.class));
                    break;
                case R.id.rl_camera:
                    clickType = 3;
                    startWindowView();
                    break;
                case R.id.rl_audioandvideo:
                    clickType = 2;
                    startWindowView();
                    break;
                case R.id.rl_doc:
                    startActivity(new Intent(mContext, FileActivity.class));
                    break;
                case R.id.rl_mouse:
                    doCheckMouse();
                    break;
                case R.id.iv_center:
                    startActivity(new Intent(mContext, PersonCenterActivity.class));
                    break;
                case R.id.rl_desktopsync:
                    doCheckDesktop();
                    break;
                case R.id.shadowViewRelativeLayout:
                    // While casting, the tap goes through startWindowView to doCheckAirStart and
                    // doAirStart, which then stops the cast; when not casting, the permission
                    // check comes first.
                    if (WXApp.getInstance.isAirStart) {
                        clickType = 1;
                        startWindowView();
                    } else {
                        requestPermission();
                    }
                    break;
                case R.id.tv_off:
                    // Stops any media share, then ends the session: AirDisconnect directly, or
                    // AirStop(STOP_DISCONNECT), which disconnects once the server confirms the
                    // stop.
                    doStopMediaShare();
                    if (!MediaProjectionHelper.getInstance().isStartShare()) {
                        AirDisconnect();
                    } else {
                        AirStop(STOP_DISCONNECT);
                    }
                    break;
                case R.id.rl_stopplay:
                    doStopShare();
                    break;
            }
        }

    }

    /**
     * The microphone permission only matters when the "audio" preference is on. With it already
     * granted or the preference off, casting goes on at once; otherwise the answer comes back to
     * onPermissionsGranted or onPermissionsDenied.
     */
    private void requestPermission() {
        boolean audio;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            audio = (boolean) SPUtil.get(mContext, "audio", true);
        } else {
            audio = (boolean) SPUtil.get(mContext, "audio", false);
        }
        if (audio) {
            if (EasyPermissions.hasPermissions(this, perms)) {
                LogUtils.d(TAG, "requestPermission:EasyPermissions.hasPermissions(this, perms)");
                clickType = 1;
                startWindowView();
            } else {
                LogUtils.d(TAG, "requestPermission:-----");
                //没有权限，进行权限请求
                EasyPermissions.requestPermissions(this, getString(R.string.no_camera_audio), REQUEST_PERMISSIONS, perms);
            }
        } else {
            clickType = 1;

            startWindowView();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result is what makes EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //将结果转发给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        LogUtils.d(TAG, "onPermissionsGranted:" + requestCode + ":" + list.size());
        // The request code isn't checked, so any grant resumes the cast flow with clickType 1.
        clickType = 1;
        startWindowView();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        /**
         * 若是在权限弹窗中，用户勾选了'不再提示'，且拒绝权限。
         * 这时候，需要跳转到设置页面去，让用户手动开启。
         */
        LogUtils.d(TAG, "onPermissionsDenied:" + requestCode + ":" + list.size());
        // Only a permanent denial opens the app settings dialog; a plain denial does nothing
        // further, and the cast doesn't start.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

}
