/*
 * Runs a two-step password reset: the user enters a phone number and requests an SMS code, submits
 * the code for checking, then types a new password twice, after which the password is reset and
 * the app logs in with it. Both steps share one layout, and llYanzhengma and llPwd are shown or
 * hidden in turn. The text of btnOK (the xiayibu string versus wancheng) is the only state that
 * tells the click and back handlers which step is active. Each server call shows a loading dialog,
 * runs on the IO scheduler, parses the JSON reply on the main thread and closes the dialog in both
 * its success and error branches. A successful reset feeds the new credentials to userLogin, which
 * stores the session and moves on to ConnectActivity.
 */
package org.wx.share.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.LoginResp;
import org.wx.share.bean.PhoneInUse;
import org.wx.share.bean.ResultBean;
import org.wx.share.net.WXClient;
import org.wx.share.ui.SuperBaseActivity;
import org.wx.share.ui.connect.ConnectActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.SPUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.view.CustomToast;
import org.wx.share.view.MyEditView;

/**
 * 找回密码页面
 */

public class ForgetPwdActivity extends SuperBaseActivity {
    /**
     * The view fields below are filled by ButterKnife.bind in onCreate and are null before that
     * call, so no method may touch them earlier.
     */
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.btn_ok)
    RadioButton btnOK;

    @BindView(R.id.ll_yanzhengma)
    LinearLayout llYanzhengma;
    @BindView(R.id.ll_pwd)
    LinearLayout llPwd;

    @BindView(R.id.et_phone)
    MyEditView etPhone;

    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.et_code_reg)
    EditText etCodeReg;

    //设置密码
    @BindView(R.id.et_pwd)
    MyEditView etPwd;
    @BindView(R.id.et_pwd1)
    MyEditView etPwd1;

    private String mStrPhone = "";
    private String mStrPwd = "";
    /**
     * Set to this in init and used by every toast and SPUtil call.
     */
    private Context mContext;
    /**
     * Holds the 60 s resend countdown; it stays null until the first code request succeeds, and
     * onDestroy cancels it so that later ticks do not touch the views of a finished screen.
     */
    private CountDownTimer timer;

    private Drawable drawablesLeft;
    //点击间隔时间5秒
    private static final int CLICK_INTERVAL_TIME = 1000 * 5;
    //记录第一次的点击时间
    private long clickTime;
    //是否是第一次点击相应按钮事件
    private boolean bFirstClick = true;
    /**
     * Global debounce for onClick, applied to all three buttons before the 5 s submit throttle.
     */
    private static final int DB_CLICK_TIME = 1000;
    private long dbclickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // Binding must come before init and initListener, because both of them dereference the
        // bound views.
        ButterKnife.bind(this);
        init();
        initListener();
    }

    private void init() {
        ImmersionBar.with(this).statusBarColor(R.color.theme).statusBarDarkFont(false).fitsSystemWindows(true).init();

        mContext = this;
        // Starts in step one, with Next disabled until both the phone and the code fields have
        // text.
        llYanzhengma.setVisibility(View.VISIBLE);
        llPwd.setVisibility(View.GONE);
        btnOK.setText(getString(R.string.xiayibu));
        btnOK.setEnabled(false);
        btnOK.setBackgroundResource(R.drawable.bg_button_bottom_enable);

        tvBarTitle.setText(getString(R.string.wangjimima));

        mStrPhone = "";

        // The get-code button stays disabled and shown pressed until the phone field is non-empty.
        tvGetCode.setClickable(false);
        tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_pressed);
    }

    private void initListener() {
        etPhone.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the phone disables both Next and get-code, whatever the code field
                // holds.
                if (s.length() == 0) {
                    btnOK.setEnabled(false);
                    btnOK.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                    tvGetCode.setClickable(false);
                    tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_pressed);
                } else {
                    // Get-code is re-enabled only while its text equals the idle label literal;
                    // while the countdown shows "Ns", editing the phone leaves it disabled.
                    if (tvGetCode.getText().equals("获取验证码")) {
                        tvGetCode.setClickable(true);
                        tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_normal);
                    } else {
                        tvGetCode.setClickable(false);
                        tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_pressed);
                    }

                    // Next needs both fields non-empty, e.g. phone "1" with an empty code keeps it
                    // disabled.
                    if (etPhone.getView().length() > 0 && etCodeReg.getText().length() > 0) {
                        btnOK.setEnabled(true);
                        btnOK.setBackgroundResource(R.drawable.bg_button_bottom);
                    } else {
                        btnOK.setEnabled(false);
                        btnOK.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                    }
                }
            }
        });

        etCodeReg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the code disables Next; typing enables Next only when the phone also
                // has text, and otherwise leaves its state unchanged.
                if (s.length() == 0) {
                    btnOK.setEnabled(false);
                    btnOK.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                } else {
                    if (etPhone.getText().length() > 0 && etCodeReg.getText().length() > 0) {
                        btnOK.setEnabled(true);
                        btnOK.setBackgroundResource(R.drawable.bg_button_bottom);
                    }
                }
            }
        });
    }

    private void getRegCode() {
        // Each request path checks the network first and returns with a toast, so no dialog is
        // shown while offline.
        if (!PackageUtil.isNetWork(ForgetPwdActivity.this)) {
            CustomToast.showToast(mContext, getString(R.string.nonet));
            return;
        }
        String strPhone = etPhone.getText().toString();
        if (EmptyUtil.isEmpty(strPhone)) {
            CustomToast.showToast(mContext, getString(R.string.inputphone));
            return;
        } else if (PackageUtil.isMobileNO(strPhone) && strPhone.length() >= 11) {
            // Only the code request is sent here; the countdown starts in getForgetPassCode after
            // the server answers 200.
            getForgetPassCode(strPhone);
        } else {
            CustomToast.showToast(mContext, getString(R.string.inputokphone));
        }
    }


    /**
     * 60秒后才能重新发送
     */
    private void setButtonCountDownTimerReg() {
        // The clickable flag guards against a second timer: while a countdown runs the button is
        // unclickable, so a repeat call does nothing.
        if (tvGetCode.isClickable()) {
            tvGetCode.setClickable(false);
            // Runs for 60 000 ms and ticks every 1000 ms, giving about 60 label updates.
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 42 700 ms left shows "42s".
                    int l = (int) (millisUntilFinished / 1000);
                    tvGetCode.setText(l + "s");
                }

                @Override
                public void onFinish() {
                    // On finish the label, look and clickability are all restored, which re-arms
                    // both this guard and the phone watcher's idle-label check.
                    tvGetCode.setText(getString(R.string.huoquyanzhengma));
                    tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_normal);
                    tvGetCode.setClickable(true);
                }
            };
            timer.start();
        }
    }

    private void doCheckYZM() {
        if (!PackageUtil.isNetWork(ForgetPwdActivity.this)) {
            CustomToast.showToast(mContext, getString(R.string.nonet));
            return;
        }

        // The phone goes through the same rules as in getRegCode before the code is read, so an
        // invalid number never reaches the code check.
        String strPhone = etPhone.getText();
        if (EmptyUtil.isEmpty(strPhone)) {
            CustomToast.showToast(mContext, getString(R.string.inputphone));
            return;
        } else if (PackageUtil.isMobileNO(strPhone) && strPhone.length() >= 11) {
            String strRegCode = etCodeReg.getText().toString();
            if (EmptyUtil.isEmpty(strRegCode)) {
                CustomToast.showToast(mContext, getString(R.string.inputyanzhengma));
                return;
            }

            // The switch to the password step happens only when this call's reply has code "200".
            checkForgetPasswordCode(strPhone, strRegCode);
        } else {
            CustomToast.showToast(mContext, getString(R.string.inputokphone));
        }
    }

    /**
     * Puts btnOK into its Finish state, whose text the handlers use to detect step two, and
     * attaches watchers to both password fields.
     */
    private void setPwdView() {
        btnOK.setText(getString(R.string.wancheng));
        // Finish stays disabled until both password fields have text.
        btnOK.setEnabled(false);
        btnOK.setBackgroundResource(R.drawable.bg_button_bottom_enable);

        etPwd.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing either password field disables Finish; typing enables it only when both
                // are non-empty, and otherwise leaves its state unchanged.
                if (s.length() == 0) {
                    btnOK.setEnabled(false);
                    btnOK.setBackgroundResource(R.drawable.bg_button_bottom_enable);

                } else {

                    if (etPwd.getText().length() > 0 && etPwd1.getText().length() > 0) {
                        btnOK.setEnabled(true);
                        btnOK.setBackgroundResource(R.drawable.bg_button_bottom);
                    }
                }
            }
        });
        etPwd1.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    btnOK.setEnabled(false);
                    btnOK.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                } else {

                    if (etPwd.getText().length() > 0 && etPwd1.getText().length() > 0) {
                        btnOK.setEnabled(true);
                        btnOK.setBackgroundResource(R.drawable.bg_button_bottom);
                    }
                }
            }
        });
    }

    /**
     * Checks in order: network, then that the two entries match, then the length, so a mismatch is
     * reported before a short password.
     */
    private void doModifyPwd() {
        if (!PackageUtil.isNetWork(ForgetPwdActivity.this)) {
            CustomToast.showToast(mContext, getString(R.string.nonet));
            return;
        }

        String strPwd = etPwd.getText();
        String strPwd1 = etPwd1.getText();
        if (!strPwd.equals(strPwd1)) {
            CustomToast.showToast(mContext, getString(R.string.twoinputerr));
            return;
        } else if (strPwd.length() < 6 || strPwd1.length() < 6) {
            CustomToast.showToast(mContext, getString(R.string.mimaguize));
            return;
        } else {
            // The phone and code are re-read from the step-one fields, which keep their text while
            // hidden.
            forgetPassUpdate(etPhone.getText(), strPwd, etCodeReg.getText().toString());
        }
    }

    /**
     * Returns to step one and clears both password fields but keeps the phone and code, so Next is
     * enabled at once without re-entering them.
     */
    private void doBack() {
        llYanzhengma.setVisibility(View.VISIBLE);
        llPwd.setVisibility(View.GONE);
        etPwd.getView().setText("");
        etPwd1.getView().setText("");
        btnOK.setText(getString(R.string.xiayibu));
        btnOK.setBackgroundResource(R.drawable.bg_button_bottom);
        btnOK.setEnabled(true);

        // Applies the same idle-label rule as the phone watcher, so a countdown still running
        // keeps get-code disabled.
        if(tvGetCode.getText().equals("获取验证码")){
            tvGetCode.setClickable(true);
            tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_normal);
        } else {
            tvGetCode.setClickable(false);
            tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_pressed);
        }
    }

    @Override
    public void onBackPressed() {
        // In step one, back closes the screen; in step two, it returns to step one.
        if (btnOK.getText().equals(getString(R.string.xiayibu))) {
            finish();
        } else {
            // Resetting bFirstClick lets the next submit run at once instead of waiting out the 5
            // s window left by the previous one.
            bFirstClick = true;
            doBack();
        }
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_ok, R.id.tv_get_code})
    public void onClick(View view) {
        //判断两次执行对应按钮之间执行事件的时间间隔
        if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.tv_get_code:
                    getRegCode();
                    break;
                case R.id.btn_ok:
                    // The step is read from btnOK's text, which init, setPwdView and doBack keep
                    // in sync with the visible layout.
                    if (btnOK.getText().equals(getString(R.string.xiayibu))) {
                        // The first submit runs at once; later ones need more than 5000 ms since
                        // the last accepted one, e.g. t=0 runs, t=3000 is ignored, t=6000 runs.
                        if (bFirstClick) {
                            bFirstClick = false;
                            clickTime = System.currentTimeMillis();
                            doCheckYZM();
                        } else {
                            if ((System.currentTimeMillis() - clickTime) > CLICK_INTERVAL_TIME) {
                                clickTime = System.currentTimeMillis();
                                doCheckYZM();
                            }
                        }
                    } else {
                        // clickTime carries over from step one, so a Finish click within 5 s of
                        // the accepted Next click is ignored unless a back action has reset
                        // bFirstClick.
                        if (bFirstClick) {
                            bFirstClick = false;
                            clickTime = System.currentTimeMillis();
                            doModifyPwd();
                        } else {
                            if ((System.currentTimeMillis() - clickTime) > CLICK_INTERVAL_TIME) {
                                clickTime = System.currentTimeMillis();
                                doModifyPwd();
                            }
                        }
                    }
                    break;
                case R.id.iv_bar_back:
                    // Behaves the same as onBackPressed.
                    if (btnOK.getText().equals(getString(R.string.xiayibu))) {
                        finish();
                    } else {
                        bFirstClick = true;
                        doBack();
                    }
                    break;
            }
        }
    }


    /**
     * 获取验证码（校验手机号）
     * @param phone
     */
    private void getPhoneIsUse(String phone) {
        showLoadingDialog(ForgetPwdActivity.this, "");
        WXClient.phoneIsUse(phone)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                            // The dialog is closed first in both branches, before the reply is
                            // parsed.
                            closeLoadingDialog(this);
                            LogUtils.e("hwksss", "getPhoneIsUse 接口返回：" + result);
                            PhoneInUse phoneInUse = JSON.parseObject(result, PhoneInUse.class);
                            // Here the code is compared as a number, whereas the ResultBean
                            // replies below compare it as the string "200".
                            if (phoneInUse.getCode() == 200) {
                                if(phoneInUse.getData().equals("1")) //手机号已注册
                                {
                                    ToastUtils.showToast(mContext,getString(R.string.shoujihaomayizhuce));
                                } else { //未注册，可以获取验证码
                                    getForgetPassCode(phone);
                                }
                            } else if (phoneInUse.getMsg().contains(getString(R.string.zhanghaobucunzai))) {
                                ToastUtils.showToast(mContext,getString(R.string.shoujihaomaweizhuce));
                            } else {
                                ToastUtils.showToast(mContext, phoneInUse.getMsg());
                            }
                        },
                        throwable -> {
                            closeLoadingDialog(ForgetPwdActivity.this);
                            ToastUtils.showToast(mContext, throwable.getMessage());
                        });
    }

    /**
     * 获取验证码（忘记密码）
     * @param phone
     */
    private void getForgetPassCode(String phone) {
        showLoadingDialog(ForgetPwdActivity.this, "");
        WXClient.getForgetPassCode(phone)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                            closeLoadingDialog(ForgetPwdActivity.this);
                            LogUtils.e("hwksss", "接口返回：" + result);
                            ResultBean bean = JSON.parseObject(result, ResultBean.class);
                            if (bean.getCode().equals("200")) {
                                // tvGetCode is still clickable at this point, so
                                // setButtonCountDownTimerReg passes its guard and starts the 60 s
                                // countdown.
                                tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_pressed);
                                setButtonCountDownTimerReg();
                                ToastUtils.showToast(mContext, getString(R.string.fasongyanzhengmachenggong));
                            } else {
                                // On failure only the look reverts to normal; clickability is left
                                // as it was, so the user can ask again.
                                tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_normal);
                                // This is an exact match on a literal server message, mapped to
                                // the app's own invalid-phone text.
                                if (bean.getMsg().equals("手机号码格式错误")) {
                                    ToastUtils.showToast(mContext,getString(R.string.inputokphone));
                                } else if (bean.getMsg().contains(getString(R.string.zhanghaobucunzai))) {
                                    ToastUtils.showToast(mContext,getString(R.string.shoujihaomaweizhuce));
                                } else {
                                    ToastUtils.showToast(mContext, bean.getMsg());
                                }
                            }
                        },
                        throwable -> {
                            closeLoadingDialog(ForgetPwdActivity.this);
                            ToastUtils.showToast(mContext, throwable.getMessage());
                        });
    }

    /**
     * 校验验证码
     * @param phone
     * @param code
     */
    private void checkForgetPasswordCode(String phone, String code) {
        showLoadingDialog(ForgetPwdActivity.this, "");
        WXClient.checkForgetPasswordCode(phone, code)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                            closeLoadingDialog(ForgetPwdActivity.this);
                            LogUtils.e("hwksss", "接口返回：" + result);
                            ResultBean bean = JSON.parseObject(result, ResultBean.class);
                            if (bean.getCode().equals("200")) {
                                // This starts a countdown only if get-code is clickable now; if
                                // one is already running from the code request, the call does
                                // nothing.
                                setButtonCountDownTimerReg();
                                llYanzhengma.setVisibility(View.GONE);
                                llPwd.setVisibility(View.VISIBLE);
                                btnOK.setText(getString(R.string.wancheng));
                                setPwdView();
                            } else {
                                ToastUtils.showToast(mContext, bean.getMsg());
                            }
                        },
                        throwable -> {
                            closeLoadingDialog(ForgetPwdActivity.this);
                            ToastUtils.showToast(mContext, throwable.getMessage());
                        });
    }

    /**
     * 登录接口
     * @param phone
     * @param password
     */
    private void userLogin(String phone, String password) {
        showLoadingDialog(ForgetPwdActivity.this, getString(R.string.dengluing));
        WXClient.userLogin(phone, password)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                            closeLoadingDialog(ForgetPwdActivity.this);
                            // 返回内容含登录令牌，不写入日志
                            LogUtils.e("hwksss", "userLogin 接口返回");
                            ResultBean bean = JSON.parseObject(result, ResultBean.class);
                            // The reply is parsed twice: ResultBean for the status code, then
                            // LoginResp for the session data.
                            if (bean.getCode().equals("200")) {
                                LoginResp loginResp = JSON.parseObject(result, LoginResp.class);

                                // Session values go into fields of the WXApp instance, and the
                                // head path is prefixed with WXClient.HeadUrl.
                                WXApp.getInstance.username = phone;
                                WXApp.getInstance.apptoken = loginResp.getData().getApp_token();
                                WXApp.getInstance.userId = loginResp.getData().getUser().getUuid();
                                WXApp.getInstance.headPath = WXClient.HeadUrl + loginResp.getData().getUser().getHeadPath();
                                WXApp.getInstance.roleId = loginResp.getData().getUser().getRoleId();
                                String strName = loginResp.getData().getUser().getName();
                                // An empty display name falls back to the phone number.
                                if (EmptyUtil.isEmpty(strName)) {
                                    strName = phone;
                                }
                                WXApp.getInstance.name = strName;

                                SPUtil.put(mContext, Constant.USERNAME, phone);
                                // PASSWORD is stored as an empty string; the phone, name, token,
                                // user id and head path are persisted.
                                SPUtil.put(mContext, Constant.PASSWORD, "");
                                SPUtil.put(mContext, Constant.NICKNAME, strName);
                                SPUtil.put(mContext, Constant.APPTOKEN, loginResp.getData().getApp_token());
                                SPUtil.put(mContext, Constant.USERID, loginResp.getData().getUser().getUuid());
                                SPUtil.put(mContext, Constant.HEADPATH, (WXClient.HeadUrl + loginResp.getData().getUser().getHeadPath()));

                                Intent loginIntent = new Intent(mContext, ConnectActivity.class);
                                startActivity(loginIntent);

                                // Finishing after starting ConnectActivity keeps this screen out
                                // of the back stack.
                                finish();
                            } else {
                                if (bean.getMsg().contains(getString(R.string.zhanghaobucunzai))) {
                                    ToastUtils.showToast(mContext, getString(R.string.shoujihaomaweizhuce));
                                } else {
                                    ToastUtils.showToast(mContext, bean.getMsg());
                                }
                            }
                        },
                        throwable -> {
                            closeLoadingDialog(ForgetPwdActivity.this);
                            // Transport errors here show the fixed denglushibai text instead of
                            // the exception message.
                            ToastUtils.showToast(mContext, getString(R.string.denglushibai));
                        });
    }

    /**
     * 忘记密码或密码重置
     *
     * @param phone
     * @param password
     * @param code
     */
    private void forgetPassUpdate(String phone, String password, String code) {
        showLoadingDialog(ForgetPwdActivity.this, "");
        WXClient.forgetPassUpdate(phone, password, code)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                            closeLoadingDialog(ForgetPwdActivity.this);
                            LogUtils.e("hwksss", "forgetPassUpdate 接口返回：" + result);
                            ResultBean bean = JSON.parseObject(result, ResultBean.class);
                            if (bean.getCode().equals("200")) {
                                CustomToast.showToast(mContext, getString(R.string.xiugaichenggong));
                                // The stored password is cleared before the automatic login, which
                                // writes an empty string to it again on success.
                                SPUtil.put(mContext, Constant.PASSWORD, "");

                                // 密码修改如果成功，调用登录接口
                                userLogin(phone, password);
                            } else {
                                if (bean.getMsg().equals(getString(R.string.yanzhengmacuowu))) {
                                    ToastUtils.showToast(mContext, getString(R.string.yanzhengmacuowu));
                                } else {
                                    ToastUtils.showToast(mContext, bean.getMsg());
                                }
                            }
                        },
                        throwable -> {
                            closeLoadingDialog(ForgetPwdActivity.this);
                            ToastUtils.showToast(mContext, throwable.getMessage());
                        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer stays null when no code request has ever succeeded.
        if (timer != null) {
            timer.cancel();
        }
    }
}
