/*
 * Runs a QR scanner and acts on a decoded result, which takes one of two paths. A Wi-Fi payload
 * (JSON with code, name and password) starts a short LAN device search. The flow then picks the
 * found receiver whose code matches, or else derives the receiver's address from the code, and
 * logs in to its signal service, joins its room and asks it to connect before opening
 * MainActivity. A 39-character "client_" code is sent to the server as a PC login, or handed to
 * LoginActivity when no user is signed in. The handler's numbered messages sequence these steps on
 * the main thread, isQr marks a result in progress, and failures of the receiver connection end in
 * connectFail, which sets an error result and finishes.
 */
package org.wx.share.ui.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.signal.sdk.WxSDK;
import org.signal.sdk.enumType.DeviceType;
import org.signal.sdk.requestcallback.GroupJoinCallback;
import org.signal.sdk.requestcallback.LoginCallback;
import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.LanResultResp;
import org.wx.share.bean.ResultBean;
import org.wx.share.bean.WifiQrResultResp;
import org.wx.share.net.WXClient;
import org.wx.share.net.lan.LanClient;
import org.wx.share.net.signal.SignalNetUtils;
import org.wx.share.net.signal.callback.CallbackRequest;
import org.wx.share.udp.DeviceSearch;
import org.wx.share.udp.DevicesBean;
import org.wx.share.ui.BaseActivity;
import org.wx.share.ui.main.MainActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.GpsUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.view.ChangeNetDialog;
import org.wx.share.view.ChangeNetListener;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 扫码界面
 */
public class CaptureActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, OnCaptureCallback {

    /**
     * surfaceView and viewfinderView come from the view_qr layout inflated in initCapture, not
     * from the ButterKnife binding.
     */
    private SurfaceView surfaceView;

    private ViewfinderView viewfinderView;
    /**
     * Created only in initCapture, once camera permission is held; the lifecycle and touch calls
     * are guarded by isPremission, and the 1003 restart runs inside a try block.
     */
    private CaptureHelper mCaptureHelper;

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.rl_qr)
    RelativeLayout rlQr;
    @BindView(R.id.ivFlash)
    ImageView ivFlash;
    @BindView(R.id.vline)
    View vLine;
    @BindView(R.id.tv_nonet)
    TextView tvNoNet;

    /**
     * Request code passed to EasyPermissions; the permission callbacks here do not check it.
     */
    private static final int REQUEST_PERMISSIONS = 0x02;

    /**
     * The permissions to ask for; requestPermission swaps in permslocation on Android 10 and later
     * when GpsUtil.isOPen reports false.
     */
    private String[] perms = {Manifest.permission.CAMERA};
    private String[] permslocation = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Set once permission is held and initCapture has run; gates the calls on mCaptureHelper in
     * the lifecycle methods.
     */
    private boolean isPremission = false;
    /**
     * True while a scanned result is being acted on. The 1003 message restarts decoding only when
     * it is false, so failure paths reset it to let the user scan again.
     */
    private boolean isQr = false;
    /**
     * The scanned code: the "code" field of a Wi-Fi payload, or the whole "client_" string.
     * connectDevices matches it against found devices and getUrl parses it as an integer.
     */
    private String codeString = "";
    private Context mContext;
    /**
     * Written by the login callbacks and read by loginTimer's onFinish to decide whether the
     * attempt timed out.
     */
    private boolean isLogin = false;
    private CountDownTimer loginTimer;

    /**
     * The running LAN search; nulled when it reports, so the 1000 message does not close it again.
     */
    private DeviceSearch deviceSearch;
    /**
     * Devices from the last search; cleared at the start of each searchDevices and filled in
     * onSearchFinish.
     */
    private List<DevicesBean> devicesList;


    private int iQrCount = 0;
    /**
     * At most one dialog exists at a time: showChangeDialog creates it only when null and
     * closeChangeDialog nulls it after dismissing.
     */
    private ChangeNetDialog changeNetDialog;
    /**
     * Set from netChangeStatus; while true, onResultCallback drops scan results.
     */
    private boolean isNoNet = false;
    /**
     * Cancelling the dialog ends the screen with result 3361 and an empty "captureerr" extra,
     * unlike connectFail's 3360 with "nodata".
     */
    private ChangeNetListener changeNetListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Binding must come before init, which writes to tvBarTitle and vLine.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mContext = this;
        // Flag on the app object, set here and cleared in onDestroy, so other code can tell this
        // screen is open.
        WXApp.getInstance.isCaptureActivity = true;
        ImmersionBar.with(this).statusBarColor(R.color.theme).statusBarDarkFont(false).fitsSystemWindows(true).init();
        tvBarTitle.setText(getString(R.string.saoyisao));
        vLine.setVisibility(View.GONE);
        // Starts the camera at once when permission is already held; otherwise the scanner starts
        // from onPermissionsGranted.
        requestPermission();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must exist before any scan result arrives, since showChangeDialog passes it to each new
        // dialog.
        changeNetListener = new ChangeNetListener() {
            @Override
            public void onCancel() {
                ToastUtils.isShow(false);
                closeChangeDialog(CaptureActivity.this);
                Intent intent = new Intent();
                intent.putExtra("captureerr", "");
                setResult(3361, intent);
                handler.sendEmptyMessage(1004);
                finish();
            }
        };
    }

    private void requestPermission() {

        // On Android 10 and later with location reported off, location permissions are requested
        // along with the camera; otherwise only the camera is asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!GpsUtil.isOPen(mContext)) {
                perms = permslocation;
            }
        }
        // When everything is already granted, no prompt is shown and the scanner starts right
        // away.
        if (EasyPermissions.hasPermissions(this, perms)) {
            isPremission = true;
            initCapture();
        } else {
            // Only the rationale text differs by version; the list requested is whatever perms
            // holds after the check above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                EasyPermissions.requestPermissions(this, getString(R.string.no_wificamera_premission),
                        REQUEST_PERMISSIONS, perms);
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.no_camera_premission),
                        REQUEST_PERMISSIONS, perms);
            }
        }
    }

    private void initCapture() {
        // Clearing first means a repeated call replaces the scanner view instead of stacking a
        // second one.
        rlQr.removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_qr, null);
        surfaceView = view.findViewById(R.id.surfaceView);
        viewfinderView = view.findViewById(R.id.viewfinderView);
        rlQr.addView(view);
        // ivFlash is handed to the helper along with the camera views; onClick in this class acts
        // only on the back button.
        mCaptureHelper = new CaptureHelper(this, surfaceView, viewfinderView, ivFlash);
        mCaptureHelper.setOnCaptureCallback(this);
        mCaptureHelper.onCreate();
        // Continuous scanning is off, so a single result stops decoding and the 1003 message
        // posted after each result restarts it. The two lux values are the helper's too-dark and
        // bright-enough light thresholds.
        mCaptureHelper.vibrate(true)
                .tooDarkLux(45.0f)
                .brightEnoughLux(100.0f)
                .fullScreenScan(true)
                .supportVerticalCode(false)
                .continuousScan(false);
        // Called directly because initCapture can run from onPermissionsGranted, after the
        // activity's own onResume has already passed.
        mCaptureHelper.onResume();
    }

    @Override
    public void netChangeStatus(int status) {
        // A status of 0 means no network and shows the banner; any other value hides it.
        if (status == 0) {
            isNoNet = true;
            tvNoNet.setVisibility(View.VISIBLE);
        } else {
            isNoNet = false;
            tvNoNet.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before permission is granted the helper does not exist, so the call is skipped.
        if (isPremission) {
            mCaptureHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isPremission) {
            mCaptureHelper.onPause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isPremission) {
            mCaptureHelper.onDestroy();
        }
        // Pending connect and rescan messages are dropped so they do not run against a destroyed
        // screen; 1000 and 1004 are left queued.
        handler.removeMessages(1001);
        handler.removeMessages(1003);
        WXApp.getInstance.isCaptureActivity = false;
        // Closing the search here stops it from reporting into this activity after it is gone.
        if (deviceSearch != null) {
            deviceSearch.close();
            deviceSearch = null;
        }
        rlQr.removeAllViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPremission) {
            // After forwarding the touch, the helper also gets onResume so the preview is resumed.
            mCaptureHelper.onTouchEvent(event);
            mCaptureHelper.onResume();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions calls onPermissionsGranted or onPermissionsDenied
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        isPremission = true;
        initCapture();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        isPremission = false;
        // A permanent denial opens the app settings dialog; in every denial case the screen
        // closes.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
        finish();
    }


    @Override
    public boolean onResultCallback(String result) {
        // An empty decode returns false without posting 1003, so decoding is not restarted from
        // this class.
        if (EmptyUtil.isEmpty(result)) {
            ToastUtils.showToast(mContext, getString(R.string.erweimawufashibie));
            return false;
        }
        // With no network, results are dropped and no 1003 rescan is posted.
        if (isNoNet) {
            return true;
        }
        // A Wi-Fi payload is recognised only by these three substrings; a parse failure or a
        // non-numeric code clears isQr so the later rescan runs.
        if (result.contains("code") && result.contains("name") && result.contains("password")) {
            try {
                isQr = true;
                WifiQrResultResp wifiQrResultResp = JSON.parseObject(result, WifiQrResultResp.class);
                codeString = wifiQrResultResp.getCode();
                // getUrl derives the receiver's address from the code, so a code that is no number
                // is turned down here, as a payload that is no JSON is.
                Integer.parseInt(codeString);
                searchDevices();
            } catch (Exception e) {
                isQr = false;
                e.printStackTrace();
            }


        } else if (result.contains("client_") && result.length() == 39) {
            codeString = result;
            isQr = true;
            try {
                // Pauses the calling thread for one second before the login step.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Without a signed-in user the code goes to LoginActivity under Constant.PCLOGIN and
            // this screen closes.
            if (EmptyUtil.isEmpty(WXApp.getInstance.userId)) {
                isQr = false;
                Intent intent1 = new Intent(this, LoginActivity.class);
                intent1.putExtra(Constant.PCLOGIN, codeString);
                startActivity(intent1);
                finish();
            } else {
                doPCLogin();
            }
        } else {
            isQr = false;
            ToastUtils.showToast(mContext, getString(R.string.erweimawufashibie));
        }
        // Posted for every non-empty result while online; four seconds later decoding restarts
        // unless isQr is still true.
        handler.sendEmptyMessageDelayed(1003, 4000);

        return true;
    }

    private void doPCLogin() {
        // Without network nothing is sent and isQr is cleared so the next rescan proceeds.
        if (!PackageUtil.isNetWork(this)) {
            isQr = false;
            ToastUtils.showToast(mContext, getString(R.string.nonet));
            return;
        }
        showLoadingDialog(this, "");
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the dialogs and toasts are touched.
        WXClient.scanQrCode(codeString).
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(s -> {
                    closeLoadingDialog(CaptureActivity.this);
                    LogUtils.e("jsj", "scanQrCode 接口返回：" + s);
                    ResultBean resultBean = JSON.parseObject(s, ResultBean.class);
                    // Only a code of "200" counts as success and closes the screen; other codes
                    // show the server's message and re-enable scanning.
                    if (resultBean.getCode().equals("200")) {
                        ToastUtils.showToast(mContext, getString(R.string.dengluchenggong));
                        finish();
                    } else {
                        ToastUtils.showToast(mContext, resultBean.getMsg());
                        isQr = false;
                    }

                }, throwable -> {
                    // A failed request also clears isQr so scanning can resume.
                    isQr = false;
                    closeLoadingDialog(CaptureActivity.this);
                    ToastUtils.showToast(mContext, getString(R.string.denglushibai));
                });
    }


    @OnClick({
            R.id.ivFlash,
            R.id.iv_bar_back
    })
    public void onClick(View v) {
        // Only the back button is handled; a flash click reaches this method but does nothing
        // here.
        if (v.getId() == R.id.iv_bar_back) {
            closeChangeDialog(CaptureActivity.this);
            finish();
        }
    }

    private void changeQrWifi(Context context, String ssid, String password, boolean prefixMatch) {
        // The manager comes from the application context, so the context argument is used only for
        // the toast.
        WifiManager wifiMgr = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // On Android 10 and later, fine location must already be granted, or the method returns
        // before any dialog opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(context, getString(R.string.no_wifi_premission));
                return;
            }
        }

        showChangeDialog(CaptureActivity.this, getString(R.string.lianjiezhong));
        // Saved SSIDs are stored wrapped in double quotes, so the scanned name is quoted before
        // comparing.
        ssid = "\"" + ssid + "\"";
        boolean isNoExist = true;
        List<WifiConfiguration> list = wifiMgr
                .getConfiguredNetworks();
        for (WifiConfiguration conf : list) {
            // prefixMatch chooses startsWith over equals against the quoted name; the first saved
            // network that passes is used.
            if (prefixMatch ? !conf.SSID.startsWith(ssid) : !conf.SSID
                    .equals(ssid))
                continue;
            // 通过networkId断开/重连
            if (!EmptyUtil.isEmpty(password)) {
                // The passphrase is stored quoted, the form WifiConfiguration uses for a text key;
                // an empty password keeps the saved key.
                conf.preSharedKey = "\"" + password + "\"";
            }
            wifiMgr.disconnect();
            // Passing true to enableNetwork disables the other saved networks so the device moves
            // to this one; reconnect then starts the join.
            wifiMgr.enableNetwork(conf.networkId, true);
            wifiMgr.reconnect();
            isNoExist = false;
            break;
        }
        // When no saved network matches, the dialog opened above is closed again and no network is
        // added.
        if (isNoExist) {
            closeChangeDialog(CaptureActivity.this);
        }
    }

    public void showChangeDialog(AppCompatActivity context,String tx) {
        // Nothing is shown on a finishing or destroyed activity.
        if (context.isFinishing()) {
            return;
        }
        if (context.isDestroyed())
            return;
        // An open dialog is left as is, so a later call with different text does not change its
        // message.
        if (changeNetDialog == null) {
            if (changeNetDialog == null) {
                changeNetDialog = new ChangeNetDialog(this, changeNetListener);
            }
            changeNetDialog.setMessage(tx).show();
        }
    }

    public void closeChangeDialog(AppCompatActivity context) {
        // On a finishing or destroyed activity the call does nothing and the reference is kept.
        if (context.isFinishing()) {
            return;
        }
        if (context.isDestroyed())
            return;
        if (changeNetDialog != null && changeNetDialog.isShowing()) {
            changeNetDialog.dismiss();
            // Clearing the reference lets the next showChangeDialog build a fresh dialog.
            changeNetDialog = null;
        }
    }


    private void searchDevices() {
        // The dialog opened here stays up through the search, device choice and signal login.
        showChangeDialog(this, getString(R.string.lianjiezhong));
        if (devicesList == null) {
            devicesList = new ArrayList<>();
        }
        // Results from an earlier scan are dropped before the new search fills the list.
        devicesList.clear();
        deviceSearch = new DeviceSearch() {
            @Override
            public void onSearchStart() {
                deviceSearch.setisCapture(true);
            }

            @Override
            public void onSearchFinish(Set<DevicesBean> list) {
                // Clearing the field tells the 1000 message the search is already over; 1001 then
                // picks the receiver from the results.
                deviceSearch = null;
                devicesList.addAll(list);
                handler.sendEmptyMessage(1001);
            }
        };
        deviceSearch.start();
        // The search is closed after half a second if it has not reported by then.
        handler.sendEmptyMessageDelayed(1000, 500);
    }

    private void connectDevices() {
        // An existing signal connection ends the flow here without searching or logging in again.
        if (WxSDK.isConnect()) {
            ToastUtils.showToast(mContext, "当前设备已和接收端连接");
            isQr = false;
            closeChangeDialog(CaptureActivity.this);
            finish();
            return;
        }
        // With no devices found or no code, the address is derived from the code instead; a code
        // matching no found device also falls through to getUrl below.
        if (devicesList == null || devicesList.size() == 0 || !EmptyUtil.isNotEmpty(codeString)) {
            getUrl();
        } else {
            for (DevicesBean bean : devicesList) {
                // The matching device supplies the signal server's address, port, ids, room,
                // nickname and upload URL, copied into SignalNetUtils's static fields that
                // connectSignal reads.
                if (bean.getCode().equals(codeString)) {
                    SignalNetUtils.SIGNAL_IP = bean.getIp();
                    SignalNetUtils.SIGNAL_PORT = bean.getPort();
                    SignalNetUtils.SERVICE_DEVICE_ID = bean.getId();
                    SignalNetUtils.SIGNAL_ROOMID = bean.getRoomId();
                    SignalNetUtils.SERVICE_NICKNAME = bean.getName();
                    SignalNetUtils.UPLOAD_URL = bean.getUrl();
                    WXApp.getInstance.sigIp = bean.getIp();
                    connectSignal();
                    return;

                }
            }
            getUrl();
        }
    }


    /**
     * Shared failure exit: result 3360 with "captureerr" set to "nodata", then the 1004 message
     * finishes the screen.
     */
    private void connectFail() {
        closeChangeDialog(CaptureActivity.this);
        Intent intent=new Intent();
        intent.putExtra("captureerr", "nodata");
        setResult(3360,intent);
        handler.sendEmptyMessage(1004);
    }

    /**
     * Bound to the main looper so each step it runs can touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1001 follows the end of a device search.
                case 1001:
                    connectDevices();
                    break;
                // 1000 is the search time limit set in searchDevices.
                case 1000:
                    if (deviceSearch != null) {
                        deviceSearch.close();
                    }
                    break;
                // 1003 is the rescan posted four seconds after each result; it does nothing while
                // a result is still being acted on, and any error from the restart is swallowed.
                case 1003:
                    try {
                        if (!isQr) {
                            mCaptureHelper.restartPreviewAndDecode();
                        }

                    } catch (Exception e) {
                    }
                    break;
                // 1004 finishes the screen after a result has been set.
                case 1004:
                    finish();
                    break;

            }
        }
    };

    private void getUrl() {
        // The code is divided by 3 and zero-padded to six digits; the digits at positions 0, 2 and
        // 4 form the receiver's last address part. For a code of 300369, 300369 / 3 = 100123,
        // giving "100123" and the part "102".
        String digits = String.format("%06d", Integer.parseInt(codeString) / 3);
        String ip = digits.substring(0, 1) + digits.substring(2, 3) + digits.substring(4, 5);
        // The receiver is looked for on the phone's own Wi-Fi subnet; with no Wi-Fi address the
        // flow fails at once.
        String ownIp = PackageUtil.getOwnWifiIP(mContext);
        if (EmptyUtil.isEmpty(ownIp)) {
            ToastUtils.showToast(mContext, "未连接WiFi");
            connectFail();
            return;
        }

        String[] iparr = ownIp.split("\\.");
        String url = "http://" + iparr[0] + "." + iparr[1] + "." + iparr[2] + "." + ip + ":1989";
        getInfo(url);
    }

    /**
     * The receiver's reply is read as a DevicesBean and stored the same way as a device found by
     * the search; any request error fails the flow.
     */
    private void getInfo(String url) {
        LanClient.codeInfo(url).
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(s -> {
                    closeLoadingDialog(CaptureActivity.this);
                    LogUtils.e("hwksss", "接口返回：" + s);
                    DevicesBean bean = JSON.parseObject(s, DevicesBean.class);
                    SignalNetUtils.SIGNAL_IP = bean.getIp();
                    SignalNetUtils.SIGNAL_PORT = bean.getPort();
                    SignalNetUtils.SERVICE_DEVICE_ID = bean.getId();
                    SignalNetUtils.SIGNAL_ROOMID = bean.getRoomId();
                    SignalNetUtils.SERVICE_NICKNAME = bean.getName();
                    SignalNetUtils.UPLOAD_URL = bean.getUrl();
                    WXApp.getInstance.sigIp = bean.getIp();
                    connectSignal();

                }, throwable -> {
                    closeLoadingDialog(CaptureActivity.this);
                    connectFail();
                });
    }


    private void connectSignal() {
        // Already shown by searchDevices, so this call leaves the open dialog as it is.
        showChangeDialog(CaptureActivity.this, getString(R.string.lianjiezhong));
        // A signal connection that already exists counts as a failure at this point.
        if (WxSDK.isConnect()) {
            closeChangeDialog(CaptureActivity.this);
            connectFail();
            return;
        }
        // Reset before the timer starts, so only a success from this attempt stops the watchdog
        // from logging out. A failed login cancels the watchdog.
        isLogin = false;
        // Five-second watchdog ticking each second without action; if login has not succeeded when
        // it ends, the SDK is logged out and the flow fails.
        int sMaxTime = 1000 * 5;
        loginTimer = new CountDownTimer(sMaxTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (!isLogin) {
                    WxSDK.logout(null);
                    closeChangeDialog(CaptureActivity.this);
                    ToastUtils.showToast(mContext, getString(R.string.xinlingjianjieshibai));
                    connectFail();
                }
            }
        }.start();
        // The SDK is pointed at the server chosen by connectDevices or getInfo.
        WxSDK.setmSignalServiceIp(SignalNetUtils.SIGNAL_IP);
        WxSDK.setmSignalServicePort(SignalNetUtils.SIGNAL_PORT);
        // Without a signed-in user the display name falls back to sigName; the account is userId
        // followed by Constant.ANDROIDID.
        if (EmptyUtil.isEmpty(WXApp.getInstance.userId)) {
            WXApp.getInstance.name = WXApp.getInstance.sigName;
        }

        WxSDK.login(WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name,
                "", "", "", "",
                Constant.ANDROIDID, DeviceType.ANDROID, new LoginCallback() {
                    @Override
                    public void OnLoginSuccess(String account, String name, long code) {
                        isLogin = true;
                        signalGroupJoin();
                    }

                    @Override
                    public void OnLoginError() {
                        isLogin = false;
                        isQr = false;
                        // Cancelling the watchdog stops a second failure report; the UI work is
                        // posted to the main thread with runOnUiThread.
                        loginTimer.cancel();
                        runOnUiThread(() -> {
                            closeChangeDialog(CaptureActivity.this);
                            ToastUtils.showToast(mContext, getString(R.string.xinlingjianjieshibai));
                            connectFail();
                        });
                    }
                });
    }


    private void signalGroupJoin() {
        // Joins the room named by SIGNAL_ROOMID; only a successful join moves on to asking the
        // receiver to connect.
        WxSDK.groupJoin(SignalNetUtils.SIGNAL_ROOMID, "", new GroupJoinCallback() {
            @Override
            public void GroupJoinSuccess(String groupId, String groupName, String ownerId, long code) {
                AirConnect();
            }

            @Override
            public void GroupJoinError() {
                isQr = false;
                ToastUtils.showToast(mContext, getString(R.string.jiaruqunzushibai));
                closeChangeDialog(CaptureActivity.this);
                connectFail();
            }
        });
    }

    private void AirConnect() {
        SignalNetUtils.AirConnect(new CallbackRequest() {
            @Override
            public void onSuccess(String s) {
                closeChangeDialog(CaptureActivity.this);
                LogUtils.e("hwksss", "AirConnect:"+"接口返回:" + s);
                LanResultResp lanResultResp = JSON.parseObject(s, LanResultResp.class);
                // Only a reply code of 0 counts as success; any other code shows the server's
                // message and fails the flow.
                if (lanResultResp.getCode() == 0) {
                    SignalNetUtils.isConnect = true;
                    ToastUtils.showToast(mContext, getString(R.string.signal_success));
                    Intent zhuji = new Intent(mContext, MainActivity.class);
                    // The new task clears the existing back stack, so back from MainActivity does
                    // not return here.
                    zhuji.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(zhuji);
                    finish();
                    return;
                }
                isQr = false;
                ToastUtils.showToast(mContext, lanResultResp.getMsg());
                connectFail();
            }

            @Override
            public void onError(String s) {
                isQr = false;
                closeChangeDialog(CaptureActivity.this);
                ToastUtils.showToast(mContext, s);
                connectFail();

            }
        });
    }


    @Override
    public void onBackPressed() {
        // The dialog is closed before finishing; super is not called, so finishing is the only
        // back action.
        closeChangeDialog(CaptureActivity.this);
        finish();
    }
}
