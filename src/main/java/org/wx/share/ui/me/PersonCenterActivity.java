/*
 * A profile and settings screen that shows the signed-in user's details, app version, audio switch
 * and account actions. On start it re-logs in with the stored phone and password if both exist,
 * fills the shared WXApp fields and stored preferences, and then calls setUserInfo. setUserInfo
 * lays out the signed-in or signed-out views, fetches the account role to decide whether to show
 * the unsubscribe entry, and checks the server for a newer version. The version result is kept in
 * versionBean and isNew, and handler messages turn it into a badge, a "latest version" toast or an
 * update popup. Opening that popup goes through versionUpdate, then requestPermission, then
 * doUpdate.
 */
package org.wx.share.ui.me;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.AboutBean;
import org.wx.share.bean.AccounByUserIdResp;
import org.wx.share.bean.LoginResp;
import org.wx.share.bean.ResultBean;
import org.wx.share.net.WXClient;
import org.wx.share.ui.SuperBaseActivity;
import org.wx.share.ui.login.LoginActivity;
import org.wx.share.ui.login.UserRuleActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.SPUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.view.UpdatePop;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that storage-permission results forwarded from
 * onRequestPermissionsResult come back to onPermissionsGranted and onPermissionsDenied.
 */
public class PersonCenterActivity extends SuperBaseActivity implements EasyPermissions.PermissionCallbacks {
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_telphone)
    TextView tvTelphone;
    @BindView(R.id.btn_unlogin)
    RadioButton rBUnLogin;
    @BindView(R.id.btn_unlogin1)
    RadioButton rBUnLogin1;
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.iv_version_new)
    ImageView ivVersionNew;
    @BindView(R.id.sw_audio)
    SwitchCompat swAudio;
    @BindView(R.id.v_1)
    View v1;
    @BindView(R.id.v_2)
    View v2;
    @BindView(R.id.tv_unsubscribe)
    TextView tvUnsubscribe;
    @BindView(R.id.view_unsub)
    View viewUnsub;
    @BindView(R.id.rl_unsub)
    RelativeLayout rlUnsub;
    @BindView(R.id.iv_penson_info)
    ImageView ivInfo;

    @BindView(R.id.rl_resetpwd)
    RelativeLayout rlResetpwd;
    @BindView(R.id.rl_telphone)
    RelativeLayout rlTelphone;
    /**
     * Set to this in init; the handler checks it for null before showing a popup.
     */
    private Context mContext;
    private String strPhone;
    private String strPwd;
    /**
     * Set to true only after a successful version check finds the server version code is not
     * higher than the installed one; while false, versionUpdate goes on to the permission and
     * popup path.
     */
    private boolean isNew = false;
    /**
     * Clicks less than DB_CLICK_TIME ms after the last accepted click are dropped: accepted at
     * 5000, a click at 5600 is ignored (600 is not over 1000), and one at 6100 is accepted.
     */
    private static final int DB_CLICK_TIME = 1000;
    private long dbclickTime = 0L;
    private AboutBean versionBean;
    private UpdatePop updatePop;
    /**
     * Only requested below Android O; from O on, the install-unknown-apps setting is checked
     * instead.
     */
    private static String[] PERMISSIONS_STORAGE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Runs on the main looper, so the delayed version messages can touch views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    //显示弹窗
                    if (mContext != null && !isDestroyed() && !isFinishing()) {
                        // The popup is only shown while this screen is alive and in the
                        // foreground.
                        if (PackageUtil.isActivityForeground(mContext, PersonCenterActivity.class.getName())) {
                            versionUpdate();
                        }
                    }
                    break;
                case 5001:
                    // versionCheck assigns versionBean before it sends 5001, so versionBean is set
                    // here; a forced-update flag of 1 opens the update flow without waiting for a
                    // tap.
                    ivVersionNew.setVisibility(View.VISIBLE);
                    if (versionBean.getData().getUpdate_info().getApp_force_update() == 1) {
                        versionUpdate();
                    }
                    break;
                case 5002:
                    ToastUtils.showToast(mContext, "已是最新版本");
                    ivVersionNew.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // The shared flag stays true until the back button or back press clears it.
        WXApp.getInstance.isCenterActivity = true;
        tvBarTitle.setText(R.string.gerenzhongxin);
        ivInfo.setVisibility(View.VISIBLE);
        mContext = this;
        ImmersionBar.with(this).statusBarColor(R.color.theme).statusBarDarkFont(false)
                .fitsSystemWindows(true).init();
        strPhone = (String) SPUtil.get(mContext, Constant.USERNAME, "");
        strPwd = (String) SPUtil.get(mContext, Constant.PASSWORD, "");
        // Both saved credentials are needed to re-login and refresh the token; otherwise the
        // screen is built from whatever WXApp already holds.
        if (EmptyUtil.isNotEmpty(strPhone) && EmptyUtil.isNotEmpty(strPwd)) {
            userLogin(strPhone, strPwd);
        } else {
            setUserInfo();
        }

        // With no stored value, audio defaults to on from Android Q and off on earlier versions.
        boolean isAudio = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? (boolean) SPUtil.get(mContext, "audio", true) : (boolean) SPUtil.get(mContext, "audio", false);

        swAudio.setChecked(isAudio);

        // The listener is attached after setChecked, so restoring the saved state does not write
        // it back.
        swAudio.setOnCheckedChangeListener((buttonView, isChecked) -> SPUtil.put(mContext, "audio", isChecked));

    }

    /**
     * Chooses the layout from whether WXApp.userId is empty. Only a signed-in user triggers
     * accountByUserId, but versionCheck runs in both cases.
     */
    private void setUserInfo() {
        ivHead.setImageResource(R.drawable.bak_head);
        tvVersion.setText("V " + PackageUtil.getVersionName(mContext));
        if (EmptyUtil.isEmpty(WXApp.getInstance.userId)) {
            // When signed out, the nickname field reads as a login prompt, and tapping it opens
            // LoginActivity.
            tvNickname.setText("登录");
            tvNickname.setTextColor(mContext.getResources().getColor(R.color.color_DE6F6F));
            v2.setVisibility(View.GONE);
            rlTelphone.setVisibility(View.GONE);
            rlResetpwd.setVisibility(View.GONE);
            rBUnLogin.setVisibility(View.GONE);
            rBUnLogin1.setVisibility(View.GONE);
            ivInfo.setVisibility(View.GONE);
        } else {
            v1.setVisibility(View.VISIBLE);
            v2.setVisibility(View.VISIBLE);
            rlTelphone.setVisibility(View.VISIBLE);
            rlResetpwd.setVisibility(View.VISIBLE);
            rBUnLogin.setVisibility(View.VISIBLE);
            rBUnLogin1.setVisibility(View.VISIBLE);
            ivInfo.setVisibility(View.VISIBLE);
            tvNickname.setText(WXApp.getInstance.name);
            tvNickname.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            tvTelphone.setText(WXApp.getInstance.username);
            Glide.with(mContext)
                    .load(WXApp.getInstance.headPath)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.drawable.bak_head)
                    .fallback(R.drawable.bak_head)
                    .error(R.drawable.bak_head)
                    .into(ivHead);
            accountByUserId();
        }
        versionCheck();
    }

    /**
     * The loading dialog opened here is closed in the error branch, or later on the success path
     * by the versionCheck reached through setUserInfo.
     */
    private void userLogin(String strPhone, String strPwd) {
        showLoadingDialog(PersonCenterActivity.this, "");
        WXClient.userLogin(strPhone, strPwd)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    ResultBean bean = JSON.parseObject(response, ResultBean.class);
                    LogUtils.e("hwksss", "userLogin 接口返回：" + bean.getCode());
                    // The login code is compared as the string "200", while the version response
                    // code is compared as the int 200.
                    if (bean.getCode().equals("200")) {
                        LoginResp resp = JSON.parseObject(response, LoginResp.class);
                        WXApp.getInstance.username = strPhone;
                        WXApp.getInstance.apptoken = resp.getData().getApp_token();
                        WXApp.getInstance.userId = resp.getData().getUser().getUuid();
                        // The server head path is stored with the WXClient.HeadUrl prefix already
                        // added, both in WXApp and in preferences.
                        WXApp.getInstance.headPath = WXClient.HeadUrl + resp.getData().getUser().getHeadPath();
                        String strName = resp.getData().getUser().getName();
                        // When the account has no name, the phone number is shown as the nickname.
                        if (EmptyUtil.isEmpty(strName)) {
                            WXApp.getInstance.name = strPhone;
                        } else {
                            WXApp.getInstance.name = strName;
                        }
                        SPUtil.put(mContext, Constant.NICKNAME, WXApp.getInstance.name);
                        SPUtil.put(mContext, Constant.APPTOKEN, resp.getData().getApp_token());
                        SPUtil.put(mContext, Constant.USERID, resp.getData().getUser().getUuid());
                        SPUtil.put(mContext, Constant.HEADPATH, WXClient.HeadUrl + resp.getData().getUser().getHeadPath());
                    }
                    // Runs for non-200 responses too; the WXApp fields are then left as they were,
                    // so the layout follows any earlier userId.
                    setUserInfo();
                }, throwable -> {
                    closeLoadingDialog(PersonCenterActivity.this);
                    setUserInfo();
                });
    }

    /**
     * The returned role decides whether the unsubscribe row and its divider are shown.
     */
    private void accountByUserId() {
        if (!PackageUtil.isNetWork(PersonCenterActivity.this)) {
            ToastUtils.showToast(mContext, getString(R.string.nonet));
            return;
        }
        WXClient.accountByUserId()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    closeLoadingDialog(PersonCenterActivity.this);
                    LogUtils.e("jsj", "accountByUserId 接口返回：" + s);
                    ResultBean bean = JSON.parseObject(s, ResultBean.class);
                    if (bean.getCode().equals("200")) {
                        AccounByUserIdResp resp = JSON.parseObject(s, AccounByUserIdResp.class);
                        String strRoleLevel = resp.getData().getRoleLevel();
                        String strIsAdmin = resp.getData().getIsAdmin();
                        // roleLevel 为空、为 1 或 2，或为 3 且是管理员时，隐藏注销入口
                        if (EmptyUtil.isEmpty(strRoleLevel) || strRoleLevel.equals("1") || strRoleLevel.equals("2") || (strRoleLevel.equals("3") && EmptyUtil.isNotEmpty(strIsAdmin) && strIsAdmin.equals("1"))) {
                            viewUnsub.setVisibility(View.GONE);
                            rlUnsub.setVisibility(View.GONE);
                        } else {
                            viewUnsub.setVisibility(View.VISIBLE);
                            rlUnsub.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtils.showToast(mContext, bean.getMsg());
                    }
                }, throwable -> closeLoadingDialog(PersonCenterActivity.this));
    }

    @OnClick({R.id.rl_feedback, R.id.rl_resetpwd, R.id.rl_yszc, R.id.rl_version, R.id.rl_telphone, R.id.rl_unsub, R.id.iv_bar_back, R.id.btn_unlogin, R.id.tv_nickname, R.id.iv_head, R.id.iv_penson_info})
    public void onClick(View view) {
        if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            // Each case runs only when it passes the double-click guard above.
            switch (view.getId()) {
                case R.id.btn_unlogin:
                    doUnLogin();
                    break;
                case R.id.iv_bar_back:
                    WXApp.getInstance.isCenterActivity = false;
                    finish();
                    break;
                case R.id.tv_nickname:
                    // The nickname only acts as a login link while signed out; when signed in, a
                    // tap does nothing.
                    if (EmptyUtil.isEmpty(WXApp.getInstance.userId)) {
                        doClickHead();
                    }
                    break;
                case R.id.rl_unsub:
                    startActivity(new Intent(mContext, UnSubscribeActivity.class));
                    break;
                case R.id.rl_version:
                    versionUpdate();
                    break;
                case R.id.rl_yszc:
                    Intent intent = new Intent(mContext, UserRuleActivity.class);
                    // Opens the rules screen with isRole set to false.
                    intent.putExtra("isRole", false);
                    startActivity(intent);
                    break;
                case R.id.rl_resetpwd:
                    startActivity(new Intent(mContext, ResetPwdActivity.class));
                    break;
                case R.id.iv_head:
                case R.id.iv_penson_info:
                    doClickHead();
                    break;
                case R.id.rl_feedback:
                    startActivity(new Intent(mContext, FeedBackActivity.class));
                    break;
                case R.id.rl_telphone:
                    // Request code 1001 pairs with result 9872 in onActivityResult, which
                    // refreshes the shown phone number from WXApp.
                    startActivityForResult(new Intent(mContext, ChangePhoneActivity.class), 1001);
                    break;
            }
        }
    }

    /**
     * After confirmation, the stored password is cleared so that the next init skips the automatic
     * re-login, and then logOut runs.
     */
    private void doUnLogin() {
        showCustomPop(mContext, "", getString(R.string.quedingyaotuichudengluma), new OnConfirmListener() {
            @Override
            public void onConfirm() {
                SPUtil.put(mContext, Constant.PASSWORD, "");
                logOut();
            }
        });
    }

    /**
     * Sends the app process name to the update endpoint and compares app_version_code with the
     * installed version code. For example, server 12 against installed 10 keeps isNew false and
     * posts 5001 after 100 ms to show the badge. Server 10 against installed 10 sets isNew true.
     */
    private void versionCheck() {
        if (!PackageUtil.isNetWork(mContext)) {
            closeLoadingDialog(PersonCenterActivity.this);
            ToastUtils.showToast(mContext, getString(R.string.nonet));
            return;
        }
        showLoadingDialog(PersonCenterActivity.this, getString(R.string.loading));
        WXClient.getUpdate(PackageUtil.getAppProcessName(this))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    isNew = false;
                    closeLoadingDialog(PersonCenterActivity.this);
                    versionBean = JSON.parseObject(s, AboutBean.class);
                    if (versionBean.getCode() == 200) {
                        int code = PackageUtil.getVersionCode(this);
                        if (versionBean.getData().getUpdate_info().getApp_version_code() > code) {
                            isNew = false;
                            handler.sendEmptyMessageDelayed(5001, 100);
                        } else {
                            isNew = true;
                        }
                    } else {
                        ToastUtils.showToast(mContext, versionBean.getMsg());
                    }
                }, e -> {
                    closeLoadingDialog(PersonCenterActivity.this);
                    // Errors are sorted by message text: "Unable to" gives the no-network text,
                    // "HTTP " gives the server-error text, and anything else is shown raw.
                    // String.valueOf turns a null message into "null", so contains cannot throw.
                    if (String.valueOf(e.getMessage()).contains("Unable to")) {
                        ToastUtils.showToast(mContext, getString(R.string.nonet1));
                    } else if (String.valueOf(e.getMessage()).contains("HTTP ")) {
                        ToastUtils.showToast(mContext, getString(R.string.servererror));
                    } else {
                        ToastUtils.showToast(mContext, e.getMessage());
                    }
                });
    }

    /**
     * The checks run in a set order: network, then already-latest (a toast after 100 ms), then a
     * popup that is already showing (so it is not opened twice), and only then permissions.
     */
    private void versionUpdate() {
        if (!PackageUtil.isNetWork(mContext)) {
            ToastUtils.showToast(mContext, getString(R.string.nonet));
            return;
        }
        if (isNew) {
            handler.sendEmptyMessageDelayed(5002, 100);
            return;
        }
        if (null != updatePop) {
            if (updatePop.isShow) {
                return;
            }
        }
        requestPermission();
    }

    /**
     * Opens the system page that allows this package to install apps; request code 10086 is
     * checked again in onActivityResult when the user returns.
     */
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 10086);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UserInfoActivity is started with 1000, and result 9871 means the head and name in WXApp
        // may have changed, so both are reloaded.
        if (requestCode == 1000 && resultCode == 9871) {
            Glide.with(mContext)
                    .load(WXApp.getInstance.headPath)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.drawable.bak_head)
                    .fallback(R.drawable.bak_head)
                    .error(R.drawable.bak_head)
                    .into(ivHead);
            tvNickname.setText(WXApp.getInstance.name);
        } else if (requestCode == 1001 && resultCode == 9872) {
            tvTelphone.setText(WXApp.getInstance.username);
        } else if (requestCode == 10086) {
            // canRequestPackageInstalls exists only from Android O, so below O a return from 10086
            // does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean installAllowed = getPackageManager().canRequestPackageInstalls();
                if (installAllowed) {
                    doUpdate();
                } else {
                    ToastUtils.showToast(mContext, "请先开启允许安装应用权限才能安装");
                }
            }
        }
    }

    /**
     * From Android O the install permission decides the path, and a missing permission sends the
     * user to settings. Below O, storage permissions are requested through EasyPermissions with
     * request code 2.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean installAllowed = getPackageManager().canRequestPackageInstalls();
            if (installAllowed) {
                doUpdate();
            } else {
                startInstallPermissionSettingActivity();
            }
        } else {
            if (EasyPermissions.hasPermissions(this, PERMISSIONS_STORAGE)) {
                doUpdate();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.no_storage_premission), 2, PERMISSIONS_STORAGE);
            }
        }
    }

    /**
     * EasyPermission回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LogUtils.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // Does not check the request code; any granted callback opens the update popup.
        doUpdate();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtils.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // A permanent denial points the user to app settings; after a normal denial the user can
        // tap the version row again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Does nothing until a version check has stored a response with data. Each call builds a new
     * UpdatePop anchored to the version text, not focusable and not closed by outside touches.
     */
    private void doUpdate() {
        if (versionBean != null && versionBean.getData() != null) {
            updatePop = new UpdatePop(PersonCenterActivity.this, versionBean);
            updatePop.setFocusable(false);
            updatePop.setOutsideTouchable(false);
            updatePop.showPop(tvVersion);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a popup that is still showing, and clears pending 5001 or 5002 messages so they
        // do not reach views after destroy.
        if (null != updatePop) {
            if (updatePop.isShow) {
                updatePop.disMissPop();
            }
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // The flag is cleared before the forced-update check, so it stays false even when the back
        // press is then ignored.
        WXApp.getInstance.isCenterActivity = false;
        // During a forced update (flag 1), back is ignored while the popup is showing; in every
        // other case the screen finishes.
        if (versionBean != null && versionBean.getData() != null && versionBean.getData().getUpdate_info().getApp_force_update() == 1) {
            if (null != updatePop) {
                if (updatePop.isShow) {
                    return;
                }
            }
        }
        finish();
    }

    /**
     * Signed-out users go to login; signed-in users open UserInfoActivity for result 1000, which
     * feeds the head and name refresh in onActivityResult.
     */
    private void doClickHead() {
        if (EmptyUtil.isEmpty(WXApp.getInstance.userId)) {
            startActivity(new Intent(mContext, LoginActivity.class));
        } else {
            Intent intent = new Intent(mContext, UserInfoActivity.class);
            startActivityForResult(intent, 1000);
        }
    }
}
