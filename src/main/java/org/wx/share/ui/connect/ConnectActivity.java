/*
 * Lists devices found by repeated LAN searches, connects to the one the user taps, then opens the
 * main screen. A background loop posts a search request to the main-thread handler every 2 s. Each
 * search runs for 500 ms, and its results replace the shared list and redraw the RecyclerView. A
 * tap sets isClickItem, which freezes the list, and starts a chain: copy the device's endpoint
 * into SignalNetUtils, log in to its signal service, join its room, then call AirConnect. Every
 * failure along that chain clears isClickItem so searches refill the list again, and alongside
 * this the screen shows the Wi-Fi name, asks for location and storage permissions and checks for a
 * forced app update.
 */
package org.wx.share.ui.connect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import org.wx.share.bean.AboutBean;
import org.wx.share.bean.LanResultResp;
import org.wx.share.net.WXClient;
import org.wx.share.net.signal.SignalNetUtils;
import org.wx.share.net.signal.callback.CallbackRequest;
import org.wx.share.receiver.GpsChangeReceiver;
import org.wx.share.udp.DeviceSearch;
import org.wx.share.udp.DevicesBean;
import org.wx.share.ui.BaseActivity;
import org.wx.share.ui.login.CaptureActivity;
import org.wx.share.ui.main.MainActivity;
import org.wx.share.ui.me.PersonCenterActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.GpsUtil;
import org.wx.share.utils.KeepLiveUtils;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.SPUtil;
import org.wx.share.utils.SystemUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.view.UpdatePop;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Overrides BaseActivity's wifiStatusChanged and wifiChange hooks and receives EasyPermissions
 * results through PermissionCallbacks.
 */
public class ConnectActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

  /**
   * Minimum gap in milliseconds between two taps that onClick accepts.
   */
  private final static int DB_CLICK_TIME = 1000;

  @BindView(R.id.tv_connect_error)
  TextView tvConnectError;
  @BindView(R.id.rl_wifi)
  RelativeLayout rlWifi;
  @BindView(R.id.iv_qr)
  ImageView ivQr;
  @BindView(R.id.tv_wifiname)
  TextView tvWifiname;
  @BindView(R.id.iv_nowifihelp)
  ImageView ivNoWifiHelp;
  @BindView(R.id.rl_nowifi)
  LinearLayout rlNowifi;
  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;
  @BindView(R.id.rl_nodata)
  RelativeLayout rlNodata;
  @BindView(R.id.tv_off)
  TextView tvOff;
  /**
   * Request codes passed to EasyPermissions; the granted and denied callbacks use them to tell the
   * location request from the storage request.
   */
  private static final int REQUEST_PERMISSIONS = 2;
  private static final int REQUEST_STORAGEPERMISSIONS = 3;
  private static String[] PERMISSIONS_STORAGE = {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
  };
  private Context context;
  private Animation animation;
  /**
   * Taken in init and released in onDestroy; while it is held, the Wi-Fi interface passes
   * multicast packets up to the app.
   */
  private WifiManager.MulticastLock multicastLock;


  private boolean isLogin = false;
  private CountDownTimer timer;
  /**
   * Set true once storage permission is held or granted.
   */
  private boolean isPremission = false;
  private List<DevicesBean> list;
  private DevicesListAdapter mAdapter;
  /**
   * True when the server reports no update, or when the installed version name equals the offered
   * version.
   */
  private boolean isNew = false;
  private AboutBean versionBean;
  private UpdatePop updatePop;
  /**
   * Same string as LocationManager.PROVIDERS_CHANGED_ACTION, which is broadcast when location
   * providers are switched on or off.
   */
  private String GPS_ACTION = "android.location.PROVIDERS_CHANGED";
  private GpsChangeReceiver gpsChangeReceiver;
  /**
   * Loop condition of the refresh thread; it is cleared only in onDestroy, so the 2 s searches
   * keep being posted while the activity is paused.
   */
  private boolean isRefresh = true;
  private DeviceSearch deviceSearch;
  /**
   * True from an item tap until that connect attempt ends; while it is true, finished searches
   * leave list untouched so message 1003 can still find the tapped device.
   */
  private boolean isClickItem = false;
  /**
   * IP of the chosen device, stored as WXApp sigIp only after AirConnect reports success.
   */
  private String strIp = "";
  private DevicesBean mDevicesBean;
  private static final int EXIT_INTERVAL_TIME = 1500;

  /**
   * On any Wi-Fi change, abandons the pending connect and the running search. When Wi-Fi is up
   * again, it empties the list and redraws it so devices from the old network vanish before the
   * next search fills it.
   */
  @Override
  public void wifiStatusChanged() {
    super.wifiStatusChanged();
    isClickItem = false;
    if (deviceSearch != null) {
      deviceSearch.close();
      deviceSearch = null;
    }
    if (PackageUtil.isWifiConnected(context)) {
      rlWifi.setVisibility(View.VISIBLE);
      rlNowifi.setVisibility(View.GONE);
      // list is null only before init has created it; otherwise it is cleared in place, because
      // the adapter was built with this same object.
      if (list == null) {
        list = new ArrayList<>();
      } else {
        list.clear();
        mAdapter.notifyDataSetChanged();
      }
      getWifiName();
    } else {
      rlWifi.setVisibility(View.GONE);
      rlNowifi.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_connect);
    ButterKnife.bind(this);
    init();

  }

  /**
   * Order matters here: the SDK is restarted first, list must exist before initRecyclerView hands
   * it to the adapter, and initRecyclerView also starts the refresh loop.
   */
  private void init() {
    isClickItem = false;
    isRefresh = true;
    WxSDK.unInit();
    WxSDK.init(this, true, 0, 5000);
    context = this;
    ImmersionBar.with(this).statusBarColor(R.color.theme).statusBarDarkFont(false)
            .fitsSystemWindows(true).init();
    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(
            Context.WIFI_SERVICE);
    multicastLock = wm.createMulticastLock("udp search");
    multicastLock.acquire();
    // The error banner shows only when the caller passed isNormalDisconnect=false; a missing extra
    // or true leaves it hidden.
    if (getIntent().hasExtra("isNormalDisconnect")) {
      if (!getIntent().getBooleanExtra("isNormalDisconnect", true)) {
        tvConnectError.setVisibility(View.VISIBLE);
      }
    }
    // Read once: a later disconnect is the user's own only if the user asks for it again.
    WXApp.getInstance.isNormalDisconnect = false;
    tvOff.setVisibility(View.GONE);
    ivQr.setVisibility(View.VISIBLE);
    if (PackageUtil.isWifiConnected(context)) {
      rlWifi.setVisibility(View.VISIBLE);
      rlNowifi.setVisibility(View.GONE);
    } else {
      rlWifi.setVisibility(View.GONE);
      rlNowifi.setVisibility(View.VISIBLE);
    }
    initAnimation();
    list = new ArrayList<>();
    initRecyclerView();
    getFirstInfo();
    registerConnectReceiver();
    versionCheck();
    if (!KeepLiveUtils.isIgnoringBatteryOptimizations(this)) {
       KeepLiveUtils.requestIgnoreBatteryOptimizations(this);
    }
  }

  /**
   * On first launch, an explanation popup comes first and permission is asked only when the user
   * confirms. FIRSTINSTALL is written false before the popup, so it appears once even if the user
   * dismisses it.
   */
  private void getFirstInfo() {
    boolean isfirst = (boolean) SPUtil.get(context, Constant.FIRSTINSTALL, true);
    if (isfirst) {
      SPUtil.put(context, Constant.FIRSTINSTALL, false);
      showCustomPopInfoButton(context, getString(R.string.quanxianshenqingshuoming),
              getString(R.string.quanxianshenqingmsg), new OnConfirmListener() {
                @Override
                public void onConfirm() {
                  requestPermission();
                }
              });
    } else {
      requestPermission();
    }
  }

  private void initRecyclerView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    mAdapter = new DevicesListAdapter(R.layout.item_devices_list, list);
    recyclerView.setAdapter(mAdapter);
    // The bounds checks drop a tap that arrives after the list shrank; for example, position 3 on
    // a list of 3 entries fails size < position + 1 and is ignored.
    mAdapter.setOnItemClickListener((adapter, view, position) -> {
      if (list == null || list.size() == 0) {
        return;
      }
      if (list.size() < position + 1) {
        return;
      }
      // isClickItem is set before 1003 is posted, so a search that finishes in between cannot
      // replace the list.
      isClickItem = true;
      mDevicesBean = list.get(position);
      showLoadingDialog(this, getString(R.string.lianjiezhong));
      handler.sendEmptyMessage(1003);
    });
    realTimeRefresh();
  }

  /**
   * Each loop pass only posts 999, so every search is created on the main thread. With the 2 s
   * sleep and the 500 ms close message, a search is open for about 500 ms out of each 2 s.
   */
  private void realTimeRefresh() {
    new Thread(() -> {
      while (isRefresh) {
        handler.sendEmptyMessage(999);
        try {
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  /**
   * Each call makes a new DeviceSearch and schedules message 1000 to close it 500 ms later.
   * onSearchFinish clears the field so 1000 and onPause find nothing left to close, replaces list
   * contents only when no tap is pending, and posts 1002 so the adapter redraw runs on the
   * handler's looper.
   */
  private void searchDevices() {
    deviceSearch = new DeviceSearch() {
      @Override
      public void onSearchStart() {

      }

      @Override
      public void onSearchFinish(Set<DevicesBean> devices) {
        deviceSearch = null;
        if (!isClickItem) {
          list.clear();
          list.addAll(devices);
          handler.sendEmptyMessage(1002);
        }
      }
    };
    deviceSearch.start();
    // Message 1000 closes whatever search deviceSearch holds when it runs, not only the one
    // started here.
    handler.sendEmptyMessageDelayed(1000, 500);
  }

  /**
   * Last step of the chain, after the group join. Response code 0 means connected: the static flag
   * and strIp are stored, MainActivity opens and this activity finishes. Any other code shows the
   * server's message. Success, failure and error all clear isClickItem.
   */
  private void AirConnect() {
    SignalNetUtils.AirConnect(new CallbackRequest() {
      @Override
      public void onSuccess(String response) {
        closeLoadingDialog(ConnectActivity.this);
        LogUtils.e("hwksss", "AirConnect:接口返回:" + response);
        isClickItem = false;
        LanResultResp lanResultResp = JSON.parseObject(response, LanResultResp.class);
        if (lanResultResp.getCode() == 0) {
          SignalNetUtils.isConnect = true;
          WXApp.getInstance.sigIp = strIp;
          ToastUtils.showToast(context, getString(R.string.signal_success));
          Intent intent = new Intent(context, MainActivity.class);
          startActivity(intent);
          finish();
        } else {
          ToastUtils.showToast(context, lanResultResp.getMsg());
        }
      }

      @Override
      public void onError(String error) {
        closeLoadingDialog(ConnectActivity.this);
        ToastUtils.showToast(context, error);
        isClickItem = false;
      }
    });
  }

  /**
   * Logs out any existing SDK session so login uses the endpoint just copied into SignalNetUtils
   * by message 1003. Login runs on a new thread. Success goes on to signalGroupJoin, while an
   * error cancels the watchdog and reports on the UI thread.
   */
  private void connectSignal() {
    showLoadingDialog(this, getString(R.string.lianjiezhong));
    if (WxSDK.isConnect()) {
      WxSDK.logout(null);
    }
    isLogin = false;
    // 5 s watchdog on the login step. If OnLoginSuccess has not set isLogin by then, it logs out
    // on a background thread and reports failure. It checks only isLogin, so a slow group join or
    // AirConnect after a successful login is not cut off here. An earlier attempt's watchdog is
    // cancelled, and a failed login cancels its own.
    if (timer != null) timer.cancel();
    timer = new CountDownTimer(5000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
        if (!isLogin) {
          new Thread(() -> {
            WxSDK.logout(null);
          }).start();
          closeLoadingDialog(ConnectActivity.this);
          ToastUtils.showToast(context, getString(R.string.xinlingjianjieshibai));
          isClickItem = false;
        }
      }
    }.start();
    //信令链接
    new Thread(() -> {
      WxSDK.setmSignalServiceIp(SignalNetUtils.SIGNAL_IP);
      WxSDK.setmSignalServicePort(SignalNetUtils.SIGNAL_PORT);
      // With an empty userId, the display name falls back to sigName; the login id is userId
      // followed by ANDROIDID.
      if (EmptyUtil.isEmpty(WXApp.getInstance.userId)) {
        WXApp.getInstance.name = WXApp.getInstance.sigName;
      }
      WxSDK.login(WXApp.getInstance.userId + Constant.ANDROIDID, WXApp.getInstance.name,
              "", "", "",
              "", Constant.ANDROIDID, DeviceType.ANDROID, new LoginCallback() {
                @Override
                public void OnLoginSuccess(String userID, String userName, long userBirth) {
                  isLogin = true;
                  signalGroupJoin();
                }

                @Override
                public void OnLoginError() {
                  isLogin = false;
                  timer.cancel();
                  runOnUiThread(() -> {
                    closeLoadingDialog(ConnectActivity.this);
                    ToastUtils.showToast(context, getString(R.string.xinlingjianjieshibai));
                  });
                  isClickItem = false;
                }
              });
    }).start();
  }

  /**
   * Joins the room of the chosen device, whose SIGNAL_ROOMID was set by message 1003. Success
   * moves on to AirConnect; failure reports on the UI thread and clears isClickItem.
   */
  private void signalGroupJoin() {
    WxSDK.groupJoin(SignalNetUtils.SIGNAL_ROOMID, "", new GroupJoinCallback() {
      @Override
      public void GroupJoinSuccess(String roomId, String groupName, String userId,
                                   long ownerBirth) {
        AirConnect();
      }

      @Override
      public void GroupJoinError() {
        runOnUiThread(() -> {
          ToastUtils.showToast(context, getString(R.string.jiaruqunzushibai));
          closeLoadingDialog(ConnectActivity.this);
        });
        isClickItem = false;
      }
    });
  }

  /**
   * Time of the last accepted tap; it is not updated by dropped taps.
   */
  private long dbclickTime = 0;

  /**
   * Taps within DB_CLICK_TIME of the last accepted tap are dropped. Example: taps at 0, 600 and
   * 1100 ms; the 600 ms tap is dropped (600 is not above 1000), and the 1100 ms tap is accepted
   * (1100 > 1000 from the tap at 0).
   */
  @OnClick({R.id.tv_code, R.id.iv_qr, R.id.iv_nowifihelp, R.id.iv_center, R.id.iv_shuaxin})
  public void onClick(View view) {
    if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
      dbclickTime = System.currentTimeMillis();
    } else {
      return;
    }
    switch (view.getId()) {
      case R.id.iv_nowifihelp:
        showNoWifiPop(context, getString(R.string.gpstitle), getString(R.string.gpscontent),
                new OnConfirmListener() {
                  @Override
                  public void onConfirm() {
                    // Toasts are muted before leaving for settings; onResume turns them back on 3
                    // s after the user returns.
                    ToastUtils.isShow(false);
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                  }
                });
        break;
      case R.id.iv_center:
        Intent intent = new Intent(context, PersonCenterActivity.class);
        startActivity(intent);
        break;
      case R.id.iv_qr:
        Intent intent1 = new Intent(context, CaptureActivity.class);
        // Request code 3360 matches this launch to its branch in onActivityResult.
        startActivityForResult(intent1, 3360);
        break;
      case R.id.iv_shuaxin:
        view.startAnimation(animation);
        // Besides spinning the icon, posting 999 starts a search at once instead of waiting for
        // the next loop pass.
        handler.sendEmptyMessage(999);
        break;
      case R.id.tv_code:
        Intent intent4 = new Intent(context, CodeConnectActivity.class);
        startActivity(intent4);
        break;
    }
  }

  /**
   * Main-looper handler that runs the list, search and connect steps one at a time. Codes: 999
   * starts a search, 1000 closes it, 1002 redraws the list, 1003 resolves the tapped device and
   * connects, 1004 reports connect failure, and 5001 checks for a forced update.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {

    @Override
    public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 999:
          searchDevices();
          break;
        case 1000:
          if (deviceSearch != null) {
            deviceSearch.close();
          }
          break;
        case 1002:
          mAdapter.notifyDataSetChanged();
          if (list != null && list.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            rlNodata.setVisibility(View.GONE);
          } else {
            recyclerView.setVisibility(View.GONE);
            rlNodata.setVisibility(View.VISIBLE);
          }
          break;
        case 1003:
          // The list can be empty here if a Wi-Fi change cleared it after the tap; failure is then
          // reported 2.5 s later through 1004.
          if (list == null || list.size() == 0) {
            handler.sendEmptyMessageDelayed(1004, 2500);
            return;
          }
          boolean isFind = false;
          for (DevicesBean devicesBean : list) {
            // The tapped device is matched by code against the current list. The match's fields go
            // into SignalNetUtils statics: connectSignal reads the IP and port, and
            // signalGroupJoin reads the room id.
            if (devicesBean.getCode().equals(mDevicesBean.getCode())) {
              isFind = true;
              SignalNetUtils.SIGNAL_IP = devicesBean.getIp();
              SignalNetUtils.SIGNAL_PORT = devicesBean.getPort();
              SignalNetUtils.SERVICE_DEVICE_ID = devicesBean.getId();
              SignalNetUtils.SIGNAL_ROOMID = devicesBean.getRoomId();
              SignalNetUtils.SERVICE_NICKNAME = devicesBean.getName();
              SignalNetUtils.UPLOAD_URL = devicesBean.getUrl();
              strIp = devicesBean.getIp();
              break;
            }
          }
          if (isFind) {
            connectSignal();
          } else {
            handler.sendEmptyMessageDelayed(1004, 2500);
          }
          break;
        case 1004:
          closeLoadingDialog(ConnectActivity.this);
          ToastUtils.showToast(context, getString(R.string.xinlingjianjieshibai));
          // Clearing isClickItem lets finished searches refill the list again.
          isClickItem = false;
          break;
        case 5001:
          // versionBean is always set in versionCheck before 5001 is posted.
          if (versionBean.getData().getUpdate_info().getApp_force_update() == 1) {
            versionUpdate();
          }
          break;
      }
    }
  };

  /**
   * Refresh icon spin: one 360° turn about its centre every 500 ms, repeated 20 more times, so 21
   * turns in about 10.5 s; fillAfter keeps the final angle.
   */
  private void initAnimation() {
    animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f
            , Animation.RELATIVE_TO_SELF, .5f);
    animation.setInterpolator(new LinearInterpolator());
    animation.setRepeatCount(20);
    animation.setFillAfter(true);
    animation.setDuration(500);
  }

  private String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
  /**
   * Pending unmute posted by onResume, kept so onPause can remove it.
   */
  private Runnable toastOn;

  /**
   * Above API 26 the Wi-Fi name is read only once fine location is held. On Huawei OS it returns
   * without asking, so the name is updated only by later getWifiName calls. On API 26 and below it
   * reads the name directly.
   */
  private void requestPermission() {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
      boolean hasPermissions = EasyPermissions.hasPermissions(this, perms);
      if (hasPermissions) {
        getWifiName();
      } else {
        boolean isHuaWeiOS = SystemUtil.isHuaWeiOS();
        if (isHuaWeiOS) {
          return;
        }
        EasyPermissions.requestPermissions(this, getString(R.string.no_wifi_premission),
                REQUEST_PERMISSIONS, perms);
      }
    } else {
      getWifiName();
    }
  }

  /**
   * Hands the result to EasyPermissions, which then calls onPermissionsGranted or
   * onPermissionsDenied.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  /**
   * A storage grant only records isPremission. Any other request code is the location request, so
   * the Wi-Fi name is read again.
   */
  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    LogUtils.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    if (requestCode == REQUEST_STORAGEPERMISSIONS) {
      isPremission = true;
    } else {
      getWifiName();
    }
  }

  /**
   * If a permission was denied with "don't ask again", the app settings dialog is offered. Storage
   * is requested only on the forced-update path, so denying it shows a toast and finishes the
   * activity 1 s later.
   */
  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    LogUtils.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
    if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
      new AppSettingsDialog.Builder(this).build().show();
    }
    if (requestCode == REQUEST_STORAGEPERMISSIONS) {
      ToastUtils.showToast(context, getString(R.string.qingxiangengxindaozuixinbanben));
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          finish();
        }
      }, 1 * 1000);
    }
  }

  private void unregisterReceiver() {
    if (gpsChangeReceiver != null) {
      unregisterReceiver(gpsChangeReceiver);
      gpsChangeReceiver = null;
    }
  }

  /**
   * Registers the GPS receiver at most once: the null check returns early while one is registered,
   * and unregisterReceiver clears the field in onDestroy. Location on re-reads the Wi-Fi name; off
   * shows the nowifi text and the help icon.
   */
  private void registerConnectReceiver() {
    //动态注册GPS状态广播
    if (gpsChangeReceiver != null) {
      return;
    }
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(GPS_ACTION);
    gpsChangeReceiver = new GpsChangeReceiver();
    gpsChangeReceiver.setGpsContentListener(new GpsChangeReceiver.GpstListener() {
      @Override
      public void gpsChange(boolean isOPen) {
        if (isOPen) {
          getWifiName();
          ivNoWifiHelp.setVisibility(View.GONE);
        } else {
          tvWifiname.setText(getString(R.string.nowifi));
          ivNoWifiHelp.setVisibility(View.VISIBLE);
          registerConnectReceiver();
        }
      }
    });
    registerReceiver(gpsChangeReceiver, intentFilter);
  }

  /**
   * Does nothing without Wi-Fi. From API 29 the SSID is read only while location is on; otherwise
   * the nowifi text and help icon show. Names longer than 9 characters are cut to the first 8 plus
   * "...": a 12-character name shows 8 characters and "...", while a 9-character name stays whole.
   */
  private void getWifiName() {
    if (!PackageUtil.isWifiConnected(context)) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      boolean isOPen = GpsUtil.isOPen(context);
      if (isOPen) {
        String wifiSSID = PackageUtil.getWifiSSID(this);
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

  @Override
  public void wifiChange() {
    getWifiName();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getWifiName();
    // Toasts are turned back on 3 s after resume, unless onPause has turned them off first. They
    // are also turned off before opening the settings screens.
    handler.postDelayed(toastOn = new Runnable() {
      @Override
      public void run() {
        ToastUtils.isShow(true);
      }
    }, 3000);
  }

  /**
   * Closes the running search and mutes toasts. Removing toastOn stops a pending unmute from
   * onResume from undoing the mute.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (deviceSearch != null) {
      deviceSearch.close();
      deviceSearch = null;
    }
    handler.removeCallbacks(toastOn);
    ToastUtils.isShow(false);
  }

  /**
   * Stops the refresh loop, closes the search, releases the multicast lock taken in init,
   * unregisters the GPS receiver, and drops all pending handler messages so none touch views after
   * destruction.
   */
  @Override
  protected void onDestroy() {
    isRefresh = false;
    if (deviceSearch != null) {
      deviceSearch.close();
      deviceSearch = null;
    }
    multicastLock.release();
    unregisterReceiver();
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * Skips without network. The result is fetched on an IO thread and handled on the main thread.
   * With code 200, an update counts as pending only when has_update is set and the installed
   * version name differs from app_version. Message 5001 then follows 100 ms later and acts only if
   * app_force_update is 1; isNew records the opposite case.
   */
  private void versionCheck() {
    if (!PackageUtil.isNetWork(context)) {
      return;
    }
    showLoadingDialog(ConnectActivity.this, "");
    WXClient.getUpdate(PackageUtil.getAppProcessName(this))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((response) -> {
                      isNew = false;
                      closeLoadingDialog(ConnectActivity.this);
                      versionBean = JSON.parseObject(response, AboutBean.class);
                      if (versionBean.getCode() == 200) {
                        if (versionBean.getData().isHas_update()) {
                          if (PackageUtil.getVersionName(this)
                                  .equals(versionBean.getData().getUpdate_info().getApp_version())) {
                            isNew = true;
                          } else {
                            isNew = false;
                            handler.sendEmptyMessageDelayed(5001, 100);
                          }
                        } else {
                          isNew = true;
                        }
                      } else {
                        ToastUtils.showToast(context, versionBean.getMsg());
                      }
                    },
                    throwable -> {
                      closeLoadingDialog(ConnectActivity.this);
                      // Errors are sorted by message text: "Unable to" means no network and "HTTP
                      // " means server error; a null message is neither.
                      if (String.valueOf(throwable.getMessage()).contains("Unable to")) {
                        ToastUtils.showToast(context, getString(R.string.nonet1));
                      } else if (String.valueOf(throwable.getMessage()).contains("HTTP ")) {
                        ToastUtils.showToast(context, getString(R.string.servererror));
                      } else {
                        ToastUtils.showToast(context, throwable.getMessage());
                      }
                    });
  }

  /**
   * Returns without network, or while the update popup is already showing, so repeated 5001
   * messages do not stack popups. Otherwise it goes through the storage permission to doUpdate.
   */
  private void versionUpdate() {
    if (!PackageUtil.isNetWork(context)) {
      return;
    }
    if (updatePop != null && updatePop.isShow) {
      return;
    }
    requestStoragePermission();

  }

  /**
   * If storage is already held, the popup shows at once; otherwise nothing more happens until the
   * permission callback.
   */
  private void requestStoragePermission() {
    boolean hasPermissions = EasyPermissions.hasPermissions(this, PERMISSIONS_STORAGE);
    if (hasPermissions) {
      isPremission = true;
      doUpdate();
    } else {
      EasyPermissions.requestPermissions(this, getString(R.string.no_storage_premission),
              REQUEST_STORAGEPERMISSIONS, PERMISSIONS_STORAGE);
    }
  }

  /**
   * A null versionBean or null data shows nothing. The popup is anchored to tvConnectError, is not
   * focusable and is not dismissed by touches outside it.
   */
  private void doUpdate() {
    if (null != versionBean) {
      if (versionBean.getData() == null) {
        return;
      }
      updatePop = new UpdatePop(this, versionBean);
      updatePop.setFocusable(false);
      updatePop.setOutsideTouchable(false);
      updatePop.showPop(tvConnectError);
    }
  }


  /**
   * For 3360, the QR scan result: a non-empty captureerr extra opens a popup whose confirm action
   * mutes toasts and opens Wi-Fi settings. A 3361 result turns toasts back on after 4 s.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 3360) {
      if (data != null) {
        String captureErr = data.getStringExtra("captureerr");
        if (EmptyUtil.isNotEmpty(captureErr))
          showChangeWifiPop(context,
                  getString(R.string.lianjieshibai),
                  getString(R.string.differentnetpleasechang), getString(R.string.quqiehuan),
                  new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                      ToastUtils.isShow(false);
                      Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                      startActivity(intent);
                    }
                  });
      }
    } else if (requestCode == 3361) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          ToastUtils.isShow(true);
        }
      }, 4000);
    }
  }

  /**
   * Time of the last back press that showed the exit toast; it starts at 0, so the first press
   * always shows the toast.
   */
  private long cexitTime;

  /**
   * Back first marks an open update popup as cancelled, and a second press within
   * EXIT_INTERVAL_TIME kills the process. Example: presses at 0 and 1200 ms exit (1200 is not
   * above 1500); presses at 0 and 2000 ms show the toast again and restart the window.
   */
  @Override
  public void onBackPressed() {
    if (updatePop != null && updatePop.isShow) {
      updatePop.setCancel(true);
    }
    if (System.currentTimeMillis() - cexitTime > EXIT_INTERVAL_TIME) {
      ToastUtils.showToast(this, getString(R.string.app_out));
      cexitTime = System.currentTimeMillis();
    } else {
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(0);
    }
  }
}
