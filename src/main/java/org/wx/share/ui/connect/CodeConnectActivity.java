/*
 * Drives the screen where the user types a six-digit connection code on an on-screen keypad and is
 * then connected to a matching device. Once the sixth digit is entered, a LAN device search runs;
 * message 1000 closes it after 500 ms, and onSearchFinish posts message 1001 so that
 * connectDevices runs on the main looper. A device whose code matches has its address and room
 * copied into static SignalNetUtils fields. With no match, an HTTP query goes to an address
 * derived from the code, which fills the same fields. connectSignal then logs into WxSDK under a 5
 * s watchdog, joins the room and calls AirConnect, which opens MainActivity on success.
 */
package org.wx.share.ui.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.signal.sdk.WxSDK;
import org.signal.sdk.enumType.DeviceType;
import org.signal.sdk.requestcallback.GroupJoinCallback;
import org.signal.sdk.requestcallback.LoginCallback;
import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.LanResultResp;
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

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Implements the EasyPermissions callbacks so that the location-permission result reaches
 * onPermissionsGranted or onPermissionsDenied.
 */
public class CodeConnectActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code passed to EasyPermissions and echoed in the callback logs.
     */
    private static final int REQUEST_PERMISSIONS = 2;
    @BindView(R.id.tv_wifiname)
    TextView tvWifiname;
    @BindView(R.id.tv_code1)
    TextView tvCode1;
    @BindView(R.id.tv_code2)
    TextView tvCode2;
    @BindView(R.id.tv_code3)
    TextView tvCode3;
    @BindView(R.id.tv_code4)
    TextView tvCode4;
    @BindView(R.id.tv_code5)
    TextView tvCode5;
    @BindView(R.id.tv_code6)
    TextView tvCode6;
    @BindView(R.id.tv_connect_error)
    TextView tvConnectError;

    @BindView(R.id.iv_nowifihelp)
    ImageView ivNoWifiHelp;

    private Context context;
    /**
     * The six digit cells in display order; setCodeText fills cell i with character i of
     * codeString.
     */
    private List<TextView> codeList;
    /**
     * Digits typed so far, from 0 to 6 characters; clearInputNum resets it to "".
     */
    private String codeString = "";
    /**
     * Reused across searches: cleared when each search starts and filled in onSearchFinish.
     */
    private List<DevicesBean> devicesList;
    /**
     * IP of the device being connected; stored into WXApp's sigIp only when AirConnect succeeds.
     */
    private String strIp;
    /**
     * Non-null only while a search is running; onSearchFinish, onPause and onDestroy null it, so a
     * late message 1000 does not close a finished search.
     */
    private DeviceSearch deviceSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_connect);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        context = this;
        // Built after ButterKnife.bind, so the list holds bound views rather than nulls.
        codeList = new ArrayList<>();
        codeList.add(tvCode1);
        codeList.add(tvCode2);
        codeList.add(tvCode3);
        codeList.add(tvCode4);
        codeList.add(tvCode5);
        codeList.add(tvCode6);
        ImmersionBar.with(this).statusBarColor(R.color.theme).statusBarDarkFont(false).fitsSystemWindows(true).init();

        // The Wi-Fi label is filled here directly, or later from onPermissionsGranted once the
        // permission is granted.
        requestPermission();
    }

    private String[] perms = {ACCESS_FINE_LOCATION};
    /**
     * Kept in a field so that onPause can remove this exact runnable from the handler.
     */
    private Runnable toastOn;

    @Override
    public void wifiChange() {
        // Refreshes the Wi-Fi label through the same path as onResume.
        getWifiName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWifiName();

        // Toasts are switched back on 3 s after resuming, unless onPause has switched them off
        // first.
        handler.postDelayed(toastOn = new Runnable() {
            @Override
            public void run() {
                ToastUtils.isShow(true);
            }
        }, 3000);
    }

    @OnClick({R.id.iv_bar_back, R.id.tv_num1, R.id.tv_num0, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4, R.id.tv_num5, R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9, R.id.iv_delete, R.id.iv_nowifihelp, R.id.ll_help})
    public void onViewClicked(View view) {
        // Digit keys pass their digit to setCodeText; the delete key passes 10, which setCodeText
        // treats as backspace.
        switch (view.getId()) {
            case R.id.iv_nowifihelp:
                // The help icon is shown only when location services are off, so confirming opens
                // the location settings screen.
                showNoWifiPop(this, getString(R.string.gpstitle), getString(R.string.gpscontent), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.ll_help:
                startActivity(new Intent(context, ConnectHelpActivity.class));
                break;
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.iv_delete:
                setCodeText(10);
                break;
            case R.id.tv_num1:
                setCodeText(1);
                break;
            case R.id.tv_num0:
                setCodeText(0);
                break;
            case R.id.tv_num2:
                setCodeText(2);
                break;
            case R.id.tv_num3:
                setCodeText(3);
                break;
            case R.id.tv_num4:
                setCodeText(4);
                break;
            case R.id.tv_num5:
                setCodeText(5);
                break;
            case R.id.tv_num6:
                setCodeText(6);
                break;
            case R.id.tv_num7:
                setCodeText(7);
                break;
            case R.id.tv_num8:
                setCodeText(8);
                break;
            case R.id.tv_num9:
                setCodeText(9);
                break;
        }
    }

    /***
     * 设置输入的text，10 表示删除一位
     */
    private void setCodeText(int num) {
        // Example: with "123", pressing 4 gives "1234", cells 1-4 show 1,2,3,4 and cells 5-6 are
        // blank. Backspace on "" changes nothing. A seventh digit returns before the redraw, so no
        // second search starts, but backspace followed by a new digit starts one again.
        if (num == 10) {
            if (EmptyUtil.isNotEmpty(codeString)) {
                codeString = codeString.substring(0, codeString.length() - 1);
            }
        } else {
            if (codeString.length() == 6) {
                return;
            }
            codeString += num + "";
        }
        // All six cells are redrawn on every key so that cells past the end are blanked after a
        // backspace.
        for (int i = 0; i < codeList.size(); i++) {
            if (codeString.length() > i) {
                codeList.get(i).setText(codeString.substring(i, i + 1) + "");
            } else {
                codeList.get(i).setText("");
            }

        }
        // The search starts each time the length reaches exactly 6.
        if (codeString.length() == 6) {
            // 开始连接
            searchDevices();
        }
    }


    /**
     * 请求定位权限
     */
    private void requestPermission() {
        // Runtime location permission is requested only on versions after O; older versions read
        // the Wi-Fi name straight away.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            if (EasyPermissions.hasPermissions(this, perms)) {
                //有权限做你请求的操作
                getWifiName();
            } else {
                //没有权限，调用EasyPermissions.requestPermissions()方法弹框请求
                EasyPermissions.requestPermissions(this, getString(R.string.no_wifi_premission), REQUEST_PERMISSIONS, perms);
            }
        } else {
            getWifiName();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtils.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        getWifiName();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        //用户点击拒绝并不再询问时候调用
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    /***
     * 获取wifi名称
     */
    private void getWifiName() {
        // When Wi-Fi is not connected nothing is updated, so the label keeps its previous text.
        if (PackageUtil.isWifiConnected(context)) {
            // From Q on, the SSID is read only while location services are on; otherwise the label
            // shows the no-Wi-Fi text and the help icon appears.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                boolean open = GpsUtil.isOPen(context);
                if (open) {
                    String wifiSSID = PackageUtil.getWifiSSID(this);
                    // Names longer than 9 characters keep their first 8 plus "...", so
                    // "ABCDEFGHIJ" becomes "ABCDEFGH..." and a 9-character name is shown whole.
                    if (wifiSSID.length() > 9) {
                        wifiSSID = wifiSSID.substring(0, 8) + "...";
                    }
                    tvWifiname.setText(wifiSSID);
                    ivNoWifiHelp.setVisibility(View.GONE);
                } else {
                    tvWifiname.setText(getString(R.string.nowifi));
                    ivNoWifiHelp.setVisibility(View.VISIBLE);
                }
            } else {
                String wifiSSID = PackageUtil.getWifiSSID(this);
                if (wifiSSID.length() > 9) {
                    wifiSSID = wifiSSID.substring(0, 8) + "...";
                }
                ivNoWifiHelp.setVisibility(View.GONE);
                tvWifiname.setText(wifiSSID);
            }
        }
    }

    /***
     * 搜索设备
     */
    private void searchDevices() {
        showLoadingDialog(this, getString(R.string.lianjiezhong));
        // The list is created lazily and cleared, so devices from an earlier search never match a
        // new code.
        if (devicesList == null) {
            devicesList = new ArrayList<>();
        }
        devicesList.clear();
        deviceSearch = new DeviceSearch() {
            @Override
            public void onSearchStart() {

            }

            @Override
            public void onSearchFinish(Set<DevicesBean> found) {
                // Cleared first, so the pending message 1000 finds null and skips close.
                deviceSearch = null;
                // 搜索结束
                devicesList.addAll(found);
                // Message 1001 hands the found devices to connectDevices on the main-looper
                // handler.
                handler.sendEmptyMessage(1001);
            }
        };
        deviceSearch.start();
        // Caps the search window at 500 ms by closing the search through message 1000.
        handler.sendEmptyMessageDelayed(1000, 500);
    }


    /**
     * Main-looper handler shared by the search messages and the toastOn runnable; onDestroy
     * removes everything queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    if (deviceSearch != null) {
                        deviceSearch.close();
                    }
                    break;
                case 1001:
                    connectDevices();
                    break;
            }
        }
    };

    private void connectDevices() {
        // An empty result, an empty code or no matching device all fall through to the HTTP lookup
        // in getUrl.
        if (devicesList != null && devicesList.size() != 0 && EmptyUtil.isNotEmpty(codeString)) {
            strIp = "";
            for (DevicesBean bean : devicesList) {
                // The first device whose code matches wins; its fields become the static
                // connection target read by connectSignal and AirConnect.
                if (bean.getCode().equals(codeString)) {
                    SignalNetUtils.SIGNAL_IP = bean.getIp();
                    SignalNetUtils.SIGNAL_PORT = bean.getPort();
                    SignalNetUtils.SERVICE_DEVICE_ID = bean.getId();
                    SignalNetUtils.SIGNAL_ROOMID = bean.getRoomId();
                    SignalNetUtils.SERVICE_NICKNAME = bean.getName();
                    SignalNetUtils.UPLOAD_URL = bean.getUrl();
                    strIp = bean.getIp();
                    connectSignal();
                    return;
                }
            }
        }
        getUrl();

    }

    /**
     * Set from the login callback and read by the watchdog's onFinish to decide whether the login
     * timed out.
     */
    private boolean isLogin = false;
    private CountDownTimer loginTimer;

    /***
     * 获取地址
     */
    private void getUrl() {
        // Example: "576123" gives 576123 / 3 = 192041 by integer division, so "192041" and
        // characters 0, 2 and 4 give "124". For "000300", 300 / 3 = 100 is padded to "000100" and
        // gives "001".
        int currentCode = Integer.parseInt(codeString);
        long l = currentCode / 3;
        // 1个小坑 0开头的会自动去掉
        String code = String.format("%06d", l);
        String lastOctet = code.substring(0, 1) + code.substring(2, 3) + code.substring(4, 5);
        String ownWifiIP = PackageUtil.getOwnWifiIP(context);
        // Without an own Wi-Fi address no URL can be built, so the attempt ends with the input
        // cleared.
        if (EmptyUtil.isEmpty(ownWifiIP)) {
            closeLoadingDialog(this);
            clearInputNum();
            ToastUtils.showToast(context, "未连接WiFi");
            return;
        }
        String[] split = ownWifiIP.split("\\.");
        getInfo("http://" + split[0] + "." + split[1] + "." + split[2] + "." + lastOctet + ":1989");
    }


    /***
     * 获取设备信息
     */
    private void getInfo(String url) {
        // The request runs on the io scheduler and its result arrives on the main thread. A
        // success fills the same static fields as a code match in connectDevices and connects; any
        // error clears the input and shows the connection-error toast.
        LanClient.codeInfo(url).
                subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            closeLoadingDialog(this);
            LogUtils.e("hwksss", "接口返回：" + result);
            DevicesBean devicesBean = JSON.parseObject(result, DevicesBean.class);
            SignalNetUtils.SIGNAL_IP = devicesBean.getIp();
            SignalNetUtils.SIGNAL_PORT = devicesBean.getPort();
            SignalNetUtils.SERVICE_DEVICE_ID = devicesBean.getId();
            SignalNetUtils.SIGNAL_ROOMID = devicesBean.getRoomId();
            SignalNetUtils.SERVICE_NICKNAME = devicesBean.getName();
            SignalNetUtils.UPLOAD_URL = devicesBean.getUrl();
            strIp = devicesBean.getIp();
            connectSignal();

        }, er -> {
            clearInputNum();
            closeLoadingDialog(this);
            ToastUtils.showToast(context, getString(R.string.lianjiecuowu));
        });
    }

    /***
     * airconnect
     */
    private void AirConnect() {
        // Closes the loading dialog on every outcome. A response code of 0 marks the connection,
        // records strIp and moves to MainActivity; any other code shows the server's message.
        SignalNetUtils.AirConnect(new CallbackRequest() {

            @Override
            public void onSuccess(String responose) {
                closeLoadingDialog(CodeConnectActivity.this);
                LogUtils.e("hwksss", "AirConnect:" + "接口返回:" + responose);
                LanResultResp resultResp = JSON.parseObject(responose, LanResultResp.class);
                if (resultResp.getCode() == 0) {
                    SignalNetUtils.isConnect = true;
                    WXApp.getInstance.sigIp = strIp;
                    ToastUtils.showToast(context, getString(R.string.signal_success));
                    Intent intent = new Intent(context, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes this screen and the earlier ones, so Back
                    // from MainActivity does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.showToast(context, resultResp.getMsg());
                }
            }


            @Override
            public void onError(String er) {
                closeLoadingDialog(CodeConnectActivity.this);
                ToastUtils.showToast(context, er);
            }
        });
    }


    /**
     * 清空连接码
     */
    private void clearInputNum() {
        // Runs on the UI thread because it is also called from the login callbacks, the watchdog
        // and the RxJava error path; codeString is reset inside the same runnable.
        runOnUiThread(() -> {
            tvCode1.setText("");
            tvCode2.setText("");
            tvCode3.setText("");
            tvCode4.setText("");
            tvCode5.setText("");
            tvCode6.setText("");
            tvCode1.requestFocus();
            codeString = "";
        });
    }


    /**
     * 信令连接
     */
    private void connectSignal() {
        showLoadingDialog(this, getString(R.string.lianjiezhong));

        // If the SDK already reports a connection, no new login starts and only the input is
        // cleared.
        if (WxSDK.isConnect()) {
            closeLoadingDialog(this);
            clearInputNum();
            return;
        }
        // Reset before the new timer starts, so that a success from an earlier attempt cannot
        // satisfy this watchdog.
        isLogin = false;
        // Watchdog for the login. If OnLoginSuccess hasn't set isLogin within 5 s, the session is
        // logged out on a worker thread and the input is cleared. isLogin must be reset to false
        // just before this, or an earlier success would mute the timeout. An earlier attempt's
        // watchdog is cancelled, and a failed login cancels its own.
        if (loginTimer != null) loginTimer.cancel();
        loginTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (!isLogin) {
                    new Thread(() ->
                    {
                        WxSDK.logout(null);
                    }).start();
                    closeLoadingDialog(CodeConnectActivity.this);
                    ToastUtils.showToast(context, getString(R.string.xinlingjianjieshibai));
                    clearInputNum();
                }
            }
        }.start();

        // The login runs on its own thread; the SDK's server address is set from the static fields
        // right before login so that it uses the chosen device.
        new Thread(() -> {
            WxSDK.setmSignalServiceIp(SignalNetUtils.SIGNAL_IP);
            WxSDK.setmSignalServicePort(SignalNetUtils.SIGNAL_PORT);
            // Without a user id, the display name falls back to sigName.
            if (EmptyUtil.isEmpty(WXApp.getInstance.userId)) {
                WXApp.getInstance.name = WXApp.getInstance.sigName;
            }
            // The login id joins the user id and ANDROIDID; with an empty user id it is ANDROIDID
            // alone.
            WxSDK.login(WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name, "", "", "", "", Constant.ANDROIDID, DeviceType.ANDROID, new LoginCallback() {
                @Override
                public void OnLoginSuccess(String s, String s1, long l) {
                    // Success does not cancel the timer; its onFinish simply does nothing once
                    // isLogin is true.
                    isLogin = true;
                    signalGroupJoin();
                    clearInputNum();
                }

                @Override
                public void OnLoginError() {
                    isLogin = false;
                    // Stops the watchdog so that the failure toast is not shown a second time when
                    // it expires.
                    loginTimer.cancel();
                    try {
                        closeLoadingDialog(CodeConnectActivity.this);
                        ToastUtils.showToast(context, getString(R.string.xinlingjianjieshibai));
                        clearInputNum();
                    } catch (Exception e) {
                        // Exceptions from the UI calls in this callback are printed and not
                        // rethrown.
                        e.printStackTrace();
                    }
                }
            });
        }).start();

    }


    /***
     * 加入群组
     */
    private void signalGroupJoin() {
        // Joins the room taken from the chosen device. On success AirConnect runs; on failure only
        // the loading dialog closes, since the input was already cleared after login.
        WxSDK.groupJoin(SignalNetUtils.SIGNAL_ROOMID, "", new GroupJoinCallback() {
            @Override
            public void GroupJoinSuccess(String s, String s1, String s2, long l) {
                // 开始调用airconnect
                AirConnect();
            }

            @Override
            public void GroupJoinError() {
                ToastUtils.showToast(context, getString(R.string.jiaruqunzushibai));
                closeLoadingDialog(CodeConnectActivity.this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a running search when the screen leaves the foreground; its results are then never
        // delivered.
        if (deviceSearch != null) {
            deviceSearch.close();
            deviceSearch = null;
        }
        // Removes the pending re-enable from onResume and turns toasts off while paused, so toasts
        // stay off until 3 s after the next resume.
        handler.removeCallbacks(toastOn);
        ToastUtils.isShow(false);
    }

    @Override
    protected void onDestroy() {
        if (deviceSearch != null) {
            deviceSearch.close();
            deviceSearch = null;
        }
        // Drops pending messages 1000 and 1001 and the toastOn runnable, so connectDevices cannot
        // run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

}
