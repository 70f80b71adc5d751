/*
 * Serves as the launch screen. A second instance started from the launcher on top of an existing
 * task finishes itself; otherwise the activity records the device id and a display name for the
 * device, then waits for the privacy-policy prompt to be accepted, either now or on an earlier
 * run. Acceptance leads, after a two-second delay through a main-thread Handler, to setData(),
 * which copies the saved login fields from SPUtil into the WXApp singleton and hands over to
 * ConnectActivity. Declining finishes the activity, and onDestroy drops any delayed message still
 * pending.
 */
package org.wx.share.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.LoginResp;
import org.wx.share.bean.ResultBean;
import org.wx.share.net.WXClient;
import org.wx.share.ui.SuperBaseActivity;
import org.wx.share.ui.connect.ConnectActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.SPUtil;
import org.wx.share.utils.SystemUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.view.YszcPopup;

public class StartActivity extends SuperBaseActivity {
    private Context mContext;
    private boolean isFirst = true;
    private String strPhone, strPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * Activity 启动时，判断非首次进来
         */
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // Only a launcher start, with the MAIN action and the LAUNCHER category, is closed
            // here; other intents that open this activity over an existing task carry on normally.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        init();
    }

    private void init() {
        mContext = this;
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        strPhone = (String) SPUtil.get(mContext, Constant.USERNAME, "");
        strPwd = (String) SPUtil.get(mContext, Constant.PASSWORD, "");
        // The device id and device name are set on every launch.
        Constant.ANDROIDID = PackageUtil.getAndroidId(mContext);
        // The Bluetooth name from secure settings is preferred as the device's display name;
        // SystemUtil.getDeviceName() is used instead when EmptyUtil reports that name empty.
        WXApp.getInstance.sigName = Settings.Secure.getString(getContentResolver(), "bluetooth_name");
        if (EmptyUtil.isEmpty(WXApp.getInstance.sigName)) {
            WXApp.getInstance.sigName = SystemUtil.getDeviceName();
        }
        // The flag defaults to false, so a fresh install shows the privacy popup; once confirmed,
        // later launches go straight to the two-second delay.
        if ((Boolean) SPUtil.get(mContext, "yszc", false)) {
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // Back presses and taps outside are both disabled, so the popup closes only through
            // its confirm or cancel choice.
            XPopup.Builder builder = new XPopup.Builder(mContext)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false);
            builder.asCustom(new YszcPopup(mContext, new OnCancelListener() {
                @Override
                public void onCancel() {
                    finish();
                }
            }, new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    SPUtil.put(mContext, "yszc", true);
                    // The flag is stored before the delay is scheduled, so if the activity is
                    // destroyed during the two seconds, the next launch does not ask again.
                    handler.sendEmptyMessageDelayed(0, 2000);
                }
            })).show();
        }
    }

    /**
     * Created in a field initializer, so it exists before init() posts to it, and bound to the
     * main looper, so setData() runs on the UI thread; every message triggers setData() regardless
     * of its what value.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setData();
        }
    };

    /**
     * Reads the stored values again rather than reusing the ones from init(), and opens
     * ConnectActivity whether or not a login was saved; keys with nothing stored take the
     * empty-string default passed to SPUtil.get.
     */
    private void setData() {
        String username = (String) SPUtil.get(mContext, Constant.USERNAME, "");
        String name = (String) SPUtil.get(mContext, Constant.NICKNAME, "");
        String apptoken = (String) SPUtil.get(mContext, Constant.APPTOKEN, "");
        String userid = (String) SPUtil.get(mContext, Constant.USERID, "");
        String headpath = (String) SPUtil.get(mContext, Constant.HEADPATH, "");
        WXApp.getInstance.username = username;//登录账号
        WXApp.getInstance.apptoken = apptoken;
        WXApp.getInstance.userId = userid;
        WXApp.getInstance.headPath = headpath;
        WXApp.getInstance.name = name;//昵称
        startActivity(new Intent(mContext, ConnectActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending delayed message stops setData() from opening ConnectActivity after
        // the user has left during the delay.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void userLogin(String phone, String pwd) {
        showLoadingDialog(this, "");
        WXClient.userLogin(phone, pwd)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    String username = phone;
                    closeLoadingDialog(this);
                    LogUtils.e("hwksss", "userLogin 接口返回");
                    ResultBean bean = JSON.parseObject(result, ResultBean.class);
                    if (bean.getCode().equals("200")) {
                        LoginResp loginResp = JSON.parseObject(result, LoginResp.class);
                        WXApp.getInstance.username = username;//登录账号
                        WXApp.getInstance.apptoken = loginResp.getData().getApp_token();
                        WXApp.getInstance.userId = loginResp.getData().getUser().getUuid();
                        WXApp.getInstance.headPath = WXClient.HeadUrl + loginResp.getData().getUser().getHeadPath();
                        String name = loginResp.getData().getUser().getName();
                        if (!EmptyUtil.isEmpty(name)) {
                            username = name;
                        }
                        WXApp.getInstance.name = username;//昵称
                        SPUtil.put(mContext, Constant.NICKNAME, username);
                        SPUtil.put(mContext, Constant.APPTOKEN, loginResp.getData().getApp_token());
                        SPUtil.put(mContext, Constant.USERID, loginResp.getData().getUser().getUuid());
                        SPUtil.put(mContext, Constant.HEADPATH, WXClient.HeadUrl + loginResp.getData().getUser().getHeadPath());
                        startActivity(new Intent(mContext, ConnectActivity.class));
                        finish();
                    } else {
                        if (!bean.getMsg().contains("Unable to")) {
                            ToastUtils.showToast(mContext, bean.getMsg());
                        }
                        startActivity(new Intent(mContext, LoginActivity.class));
                        finish();
                    }
                }, throwable -> {
                    closeLoadingDialog(this);
                    if (EmptyUtil.isNotEmpty(strPhone) && EmptyUtil.isNotEmpty(strPwd)) {
                        setData();
                    } else {
                        finish();
                    }
                });
    }

}
