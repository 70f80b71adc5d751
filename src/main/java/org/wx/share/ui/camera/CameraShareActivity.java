/*
 * Runs a camera-sharing screen whose status field moves from 0 (not started) to 1 (running) to 2
 * (paused) and back. After the window goes full screen and the notch height is known, init sizes
 * the preview to 9:16, asks for camera permission and builds a Camera2Helper that previews on the
 * TextureView. From status 0 the switch button calls AirStartCamera, which asks the server through
 * SignalNetUtils and, on code 0, stores the returned address, starts screenshare on it and sets
 * the helper's start flag. Pause and resume only toggle that flag and the timer. Orientation
 * changes go to the server only while status is not 0, and leaving a started share goes through
 * AirStopCamera, which finishes the activity on either reply.
 */
package org.wx.share.ui.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraDevice;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.quanodor.screenshare.screenshare;

import java.util.List;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.AirStartResp;
import org.wx.share.bean.LanResultResp;
import org.wx.share.net.signal.SignalNetUtils;
import org.wx.share.net.signal.callback.CallbackRequest;
import org.wx.share.ui.BaseActivity;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.ToastUtils;
import org.wx.share.utils.UIUtil;
import org.wx.share.view.TimeView;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class CameraShareActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, Camera2Listener {
    /**
     * Permissions checked by requestPermission before any camera object is built.
     */
    private String[] perms = {Manifest.permission.CAMERA};
    private static final int REQUEST_PERMISSIONS = 0X2;// 回调的标识
    private Context context;
    /**
     * Static, so the value outlives this screen; onDestroy puts it back to true for the next one.
     */
    public static boolean isBackCamera = true;
    /**
     * Camera id handed to the helper as the one to open.
     */
    private static final String CAMERA_ID = "0";
    @BindView(R.id.texture_view)
    TextureView textureView;
    @BindView(R.id.iv_switch)
    ImageView ivSwitch;
    @BindView(R.id.iv_flashbulb)
    ImageView ivFlashbulb;
    @BindView(R.id.tv_bitrate)
    TextView tvBitrate;
    private Camera2Helper camera2Helper;
    /**
     * Filled in from the helper's onCameraOpened callback, together with openedCameraId and
     * displayOrientation.
     */
    private boolean isMirrorPreview;
    private String openedCameraId;
    private int displayOrientation;
    private long rangeTime = 0;
    @BindView(R.id.timeView)
    TimeView timeView;
    /**
     * Height of the display cutout, left at 0 when there is no notch; init subtracts it from the
     * screen height before sizing the preview.
     */
    private int notchHeight = 0;
    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    private int screenWidth;
    private int screenHeight;
    //0未开始，1开始，2暂停
    private volatile int status = 0;
    @BindView(R.id.view_status)
    View viewStatus;
    private MyOrientationEventListener mOrientationListener;//屏幕旋转角度
    /**
     * onClick drops any click that comes within this many milliseconds of the last accepted one.
     */
    private static final int DB_CLICK_TIME = 1000;
    private long dbclickTime = 0L;
    /**
     * True selects the helper's full BITRATE, false a third of it.
     */
    private boolean isDefaultRate = true;

    private int startTime = 0;
    private boolean PAUSE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_share);
        ButterKnife.bind(this);
        // 设置窗口全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //是否显示底部导航栏
        getWindow().getDecorView().post(() -> {
            if (ImmersionBar.hasNotchScreen(CameraShareActivity.this)) {
                ImmersionBar.with(CameraShareActivity.this).hideBar(BarHide.FLAG_HIDE_BAR).init();
                notchHeight = ImmersionBar.getNotchHeight(CameraShareActivity.this);
                // The status view is given exactly the notch height so it fills the cutout strip.
                viewStatus.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, notchHeight));
            } else {
                ImmersionBar.with(CameraShareActivity.this).hideBar(BarHide.FLAG_HIDE_BAR).init();
            }
            init();
        });
    }

    /**
     * Fits a centered 9:16 box into the usable area. For a 1080x2340 screen with an 80 px notch
     * the height is 2260; 1080*16/9 is 1920, which is below 2260, so the box is 1080x1920. For
     * 1200x2000, 1200*16/9 is 2133, above 2000, so the box is 1125x2000 (2000*9/16). All of this
     * uses integer division.
     */
    private void init() {
        context = this;
        screenWidth = UIUtil.getScreenWidth(this);
        screenHeight = UIUtil.getScreenHeight(context) - notchHeight;
        int viewWidth;
        int vieHeight;
        if ((screenWidth * 16 / 9) > screenHeight) {
            //以高为准，按比例缩放
            viewWidth = screenHeight * 9 / 16;
            vieHeight = screenHeight;
        } else if ((screenWidth * 16 / 9) == screenHeight) {
            viewWidth = screenWidth;
            vieHeight = screenHeight;
        } else {
            viewWidth = screenWidth;
            vieHeight = screenWidth * 16 / 9;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, vieHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textureView.setLayoutParams(layoutParams);
        // relativeLayout gets the same params object, so it takes the same size and centering as
        // the preview.
        relativeLayout.setLayoutParams(layoutParams);
        // Comes after the sizing because initCamera2 reads screenWidth and screenHeight.
        requestPermission();
        // The listener calls back only when its bucketed angle changes, and the angle is forwarded
        // only while sharing is running or paused.
        mOrientationListener = new MyOrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL, angle -> {
            Log.e("hwksss", "angle:" + angle);
            if (status != 0) {
                AirRotationAngle(angle);
            }
        });
        // Without an orientation sensor the listener stays off and its angle stays -1, which is
        // then the value AirStartCamera sends.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

    private void requestPermission() {
        // Try with obtaining the permission
        if (EasyPermissions.hasPermissions(this, perms)) {
            initCamera2();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.no_camera_premission), REQUEST_PERMISSIONS, perms);
        }
    }

    /**
     * Reached either directly from requestPermission or from onPermissionsGranted. Until it runs,
     * camera2Helper is null and every helper call in this class is skipped.
     */
    private void initCamera2() {
        camera2Helper = new Camera2Helper.Builder()
                .cameraListener(this)
                .previewViewSize(new Point(screenHeight, screenWidth))
                .specificCameraId(CAMERA_ID)
                .context(getApplicationContext())
                .previewOn(textureView)
                .rotation(getWindowManager().getDefaultDisplay().getRotation())
                .build();
        camera2Helper.start();
        // Sets the flash icon to its off image each time a helper is built.
        ivFlashbulb.setImageResource(R.drawable.camera_line_un);
    }

    @OnClick({R.id.iv_change, R.id.iv_flashbulb, R.id.iv_switch, R.id.tv_bitrate, R.id.tv_return})
    public void onClick(View view) {
        // A click counts only if more than 1000 ms have passed since the last counted one, and
        // only counted clicks move dbclickTime. For clicks at t, t+500 and t+1200, the first and
        // the third act.
        if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.iv_change:
                    // The helper is null before permission is granted and after onDestroy.
                    if (camera2Helper != null) {
                        camera2Helper.switchCamera();
                        // After a switch, a background thread polls every 30 ms until sharing is
                        // running and the helper reports isHasIFRAM, then resends the current
                        // angle. While status is 0 or 2 the thread keeps polling, until the
                        // screen finishes.
                        new Thread(() -> {
                            while (status != 1 || camera2Helper == null || !camera2Helper.isHasIFRAM) {
                                if (isFinishing()) return;
                                try {
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Sends whatever angle the listener holds at that moment, from the
                            // background thread.
                            AirRotationAngle(mOrientationListener.angle);
                        }).start();
                    }
                    break;
                case R.id.iv_flashbulb:
                    if (camera2Helper != null) {
                        camera2Helper.changeFlashStatus();
                        if (camera2Helper.isStartFlash) {
                            ivFlashbulb.setImageResource(R.drawable.camera_line);
                        } else {
                            ivFlashbulb.setImageResource(R.drawable.camera_line_un);
                        }
                    }
                    break;
                case R.id.iv_switch:
                    if (camera2Helper != null) {
                        // From 0 the server is asked to start. Going 1 to 2 pauses by changing
                        // status, icon, timer and helper flag together, and 2 to 1 reverses all
                        // four. Pause and resume make no server call.
                        if (status == 0) {
                            AirStartCamera();
                        } else if (status == 1) {
                            status = 2;
                            ivSwitch.setImageResource(R.drawable.camera_continue);
                            timeView.pause();
                            camera2Helper.setIsStart(false);
                        } else if (status == 2) {
                            status = 1;
                            ivSwitch.setImageResource(R.drawable.camera_pause);
                            timeView.continues();
                            camera2Helper.setIsStart(true);
                        }
                    }
                    break;
                case R.id.tv_bitrate:
                    if (camera2Helper != null) {
                        // Each accepted tap flips the setting. If BITRATE were 3000, the low
                        // setting would pass 1000 to changeRate.
                        isDefaultRate = !isDefaultRate;
                        if (isDefaultRate) {
                            camera2Helper.changeRate(camera2Helper.BITRATE);
                            tvBitrate.setText(R.string.gaoqing);
                        } else {
                            camera2Helper.changeRate(camera2Helper.BITRATE / 3);
                            tvBitrate.setText(R.string.liuchang);
                        }
                    }
                    break;
                case R.id.tv_return:
                    // Once sharing has started, whether running or paused, return goes through
                    // AirStopCamera, which tells the server and then finishes.
                    if (status != 0) {
                        AirStopCamera();
                    } else {
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        LogUtils.d(TAG, "onPermissionsGranted:" + requestCode + ":" + list.size());
        // The camera is built only here when requestPermission had to ask first.
        initCamera2();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        LogUtils.d(TAG, "onPermissionsDenied:" + requestCode + ":" + list.size());
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches only the request code used by the AppSettingsDialog shown in
        // onPermissionsDenied; the toast shows that literal text.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            ToastUtils.showToast(this, "returned_from_app_settings_to_activity");
        }
    }


    @Override
    protected void onPause() {
        if (camera2Helper != null) {
            // Stops the camera whenever the activity leaves the foreground, and onResume starts
            // it again when it comes back.
            camera2Helper.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing while the helper is null; otherwise it restarts the camera that onPause
        // stopped.
        if (camera2Helper != null) {
            camera2Helper.start();
        }
    }

    @Override
    public void onCameraOpened(CameraDevice cameraDevice, String cameraId, Size previewSize, int displayOrientation, boolean isMirror) {
        Log.i(TAG, "onCameraOpened:  previewSize = " + previewSize.getWidth() + "x" + previewSize.getHeight());
        // Stores the values the helper reports for the camera it just opened.
        this.displayOrientation = displayOrientation;
        this.isMirrorPreview = isMirror;
        openedCameraId = cameraId;
    }

    @Override
    public void onCameraClosed() {
        Log.i(TAG, "onCameraClosed: ");
    }

    @Override
    public void onCameraError(Exception e) {
        e.printStackTrace();
    }

    @Override
    protected void onDestroy() {
        if (camera2Helper != null) {
            // Nulling the field after release makes the null checks in onClick, onPause and
            // onResume skip camera work from here on.
            camera2Helper.release();
            camera2Helper = null;
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        // Resets the shared static so the next instance starts with the back camera flag set.
        isBackCamera = true;
        super.onDestroy();
    }

    /**
     * 空投投屏底层回调，需要取消投屏
     */
    @Override
    public void stopTouPingSuper() {
        // Takes the same path as the return button, so screenshare stops and the server is told
        // before the activity finishes.
        AirStopCamera();
    }

    /**
     * 监听返回按钮
     */
    @Override
    public void onBackPressed() {
        // Same rule as the tv_return branch of onClick.
        if (status != 0) {
            AirStopCamera();
        } else {
            finish();
        }
    }


    /**
     * Sends the current bucketed angle (0, 90, 180 or 270, or -1 before any reading) to the
     * server. A non-zero code shows the server's msg, and a network error closes any loading
     * dialog and shows the error text. It is called from the orientation listener, after a
     * successful start, and from the camera-switch thread.
     */
    private void AirRotationAngle(int angle) {
        SignalNetUtils.AirRotationAngle(angle, new CallbackRequest() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("hwksss", "AirRotationAngle:接口返回:" + response);
                LanResultResp lanResultResp = JSON.parseObject(response, LanResultResp.class);
                if (lanResultResp.getCode() != 0) {
                    ToastUtils.showToast(context, lanResultResp.getMsg());
                }
            }

            @Override
            public void onError(String error) {
                closeLoadingDialog(CameraShareActivity.this);
                ToastUtils.showToast(context, error);
            }
        });
    }

    private void AirStartCamera() {
        // The loading dialog is closed in both onSuccess and onError.
        showLoadingDialog(this, getString(R.string.qingqiuzhong));
        SignalNetUtils.AirStart(context, new CallbackRequest() {
            @Override
            public void onSuccess(String response) {
                closeLoadingDialog(CameraShareActivity.this);
                LogUtils.e("hwksss", "AirStart:接口返回:" + response);
                LanResultResp lanResultResp = JSON.parseObject(response, LanResultResp.class);
                // The reply is parsed a second time as AirStartResp to get the target IP and port.
                // These go into SignalNetUtils statics before screenshare starts on them. Then the
                // current angle is sent, the helper flag is set, status becomes 1 and the timer
                // runs.
                if (lanResultResp.getCode() == 0) {
                    AirStartResp airStartResp = JSON.parseObject(response, AirStartResp.class);
                    SignalNetUtils.SHARE_IP = airStartResp.getData().getIp();
                    SignalNetUtils.SHARE_PORT = airStartResp.getData().getAirPort();
                    WXApp.getInstance.isAirCamera = true;
                    screenshare.GetInstance().Start(SignalNetUtils.TONG_PING_PORT, SignalNetUtils.SHARE_IP, SignalNetUtils.SHARE_PORT);
                    AirRotationAngle(mOrientationListener.angle);
                    camera2Helper.setIsStart(true);
                    status = 1;
                    ivSwitch.setImageResource(R.drawable.camera_pause);
                    timeView.start();
                } else if (lanResultResp.getCode() == -1001) {
                    showCustomPopSingleButton(context, getString(R.string.shenqingtouping), getString(R.string.toupingbeijujue), getString(R.string.zhidaole));
                } else if (lanResultResp.getCode() == -1005) {
                    showCustomPopSingleButton(context, getString(R.string.shenqingtouping), getString(R.string.qitayonghuquanpingbofang), getString(R.string.zhidaole));
                } else if (lanResultResp.getCode() == -1002) {
                    showCustomPopSingleButton(context, getString(R.string.shenqingtouping), getString(R.string.yourenkongzhizhuomianle), getString(R.string.zhidaole));
                } else if (lanResultResp.getCode() == -1004) {
                    showCustomPopSingleButton(context, getString(R.string.shenqingtouping), getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                } else if (lanResultResp.getCode() == -1006) {
                    showCustomPopSingleButton(context, getString(R.string.shenqingtouping), getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.wozhidaole));
                } else if (lanResultResp.getMsg().contains("The number of screen")) {
                    showCustomPopSingleButton(context, getString(R.string.shenqingtouping), getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.wozhidaole));
                } else {
                    showCustomPopSingleButton(context, getString(R.string.shenqingtouping), lanResultResp.getMsg(), getString(R.string.wozhidaole));
                }
            }

            @Override
            public void onError(String error) {
                closeLoadingDialog(CameraShareActivity.this);
                ToastUtils.showToast(context, error);
            }
        });
    }

    private void AirStopCamera() {
        // Local streaming stops and the app flag clears before the request is sent, so both happen
        // whatever the server answers.
        WXApp.getInstance.isAirCamera = false;
        screenshare.GetInstance().Stop();
        showLoadingDialog(this, getString(R.string.qingqiuzhong));
        SignalNetUtils.AirStop(new CallbackRequest() {
            @Override
            public void onSuccess(String response) {
                closeLoadingDialog(CameraShareActivity.this);
                LogUtils.e("hwksss", "AirStop:接口返回:" + response);
                LanResultResp lanResultResp = JSON.parseObject(response, LanResultResp.class);
                if (lanResultResp.getCode() != 0) {
                    ToastUtils.showToast(context, lanResultResp.getMsg());
                }
                // Both onSuccess and onError end by finishing the activity, so a failed stop still
                // leaves the screen.
                finish();
            }

            @Override
            public void onError(String error) {
                closeLoadingDialog(CameraShareActivity.this);
                ToastUtils.showToast(context, error);
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation; layout and camera are left as they are.
        Log.e("hwksss", "orientation=" + newConfig.orientation);
    }
}
