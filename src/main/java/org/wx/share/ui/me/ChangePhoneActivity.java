/*
 * Runs a two-stage screen that moves the signed-in account to a new phone number. The confirm
 * button's label (xiayibu or wancheng) is the stage flag read by the text watchers, onClick and
 * onBackPressed. In stage one, doCheckPwd checks the password by logging in with the stored
 * number, and success swaps in stage two's phone-and-code rows. There, get-code runs local checks,
 * a confirm popup, then getPhoneIsUse and getCode, which starts a 60-second resend countdown.
 * Confirm runs doChangePhone, checkRegisterCode and changeUserPhone, which saves the new number,
 * logs out and closes the screen; every request runs on the io scheduler and reports back on the
 * main thread.
 */
package org.wx.share.ui.me;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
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
import com.lxj.xpopup.interfaces.OnConfirmListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.PhoneInUse;
import org.wx.share.bean.ResultBean;
import org.wx.share.net.WXClient;
import org.wx.share.ui.SuperBaseActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.SPUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.view.CustomToast;
import org.wx.share.view.MyEditView;

/**
 * 更换手机号
 */

public class ChangePhoneActivity extends SuperBaseActivity {
    /**
     * Minimum gap in ms between two accepted confirm-button actions once bFirstNext is false: a
     * press 3000 ms after the last accepted one is ignored, one 5001 ms after goes through.
     */
    private static final int CLICK_INTERVAL_TIME = 5000;
    /**
     * Minimum gap in ms between any two accepted clicks of the back icon, confirm button or
     * get-code text; onClick checks it against dbclickTime before doing anything.
     */
    private static final int DB_CLICK_TIME = 1000;

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.btn_ok)
    RadioButton btnOK;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.et_code_reg)
    EditText etCodeReg;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.ll_yanzhengma)
    LinearLayout llYanzhengma;
    @BindView(R.id.et_pwd)
    MyEditView etPwd;
    @BindView(R.id.ll_pwd)
    LinearLayout llPwd;
    private Context mContext;
    /**
     * Holds the running resend countdown so onDestroy can cancel it; stays null until a code has
     * been sent successfully.
     */
    private CountDownTimer mTimer;

    /**
     * Number of the current account, read from SPUtil in init; it is shown in tvPhone and used as
     * the login name for the password check.
     */
    private String mStrPhone = "";

    /**
     * While true, the next confirm press skips the 5000 ms throttle; the first accepted press
     * clears it and doBack sets it again.
     */
    private boolean bFirstNext = true;
    /**
     * Time of the last confirm action that was let through; both stages share it.
     */
    private long clickTime;
    private long dbclickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        ButterKnife.bind(this);

        init();
        initListener();
    }

    /**
     * Puts the screen into stage one: password row shown, code row hidden, confirm labelled
     * xiayibu and disabled until the password watcher sees text, and get-code unclickable until a
     * new number is typed in stage two.
     */
    private void init() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.theme)//修改状态栏颜色
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init();

        mContext = this;

        llYanzhengma.setVisibility(View.GONE);
        llPwd.setVisibility(View.VISIBLE);

        btnOK.setText(getString(R.string.xiayibu));
        btnOK.setEnabled(false);
        btnOK.setBackgroundResource(R.drawable.bg_button_bottom_enable);

        tvBarTitle.setText(getString(R.string.genghuanphone));

        // If nothing is stored, mStrPhone stays empty and doChangePhone later stops with the
        // nophone toast.
        mStrPhone = (String) SPUtil.get(mContext, Constant.USERNAME, "");

        tvPhone.setText(mStrPhone);

        tvGetCode.setClickable(false);
        tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_pressed);

        // With no right-hand drawable, the touch listener below returns early, so the clear icon
        // only works once text appears.
        etPhone.setCompoundDrawables(null, null, null, null);
    }

    /**
     * The phone and code watchers act only while the button label equals wancheng, so typing
     * during stage one changes no button state.
     */
    private void initListener(){
        // Enables confirm whenever the password is non-empty, whatever the label; in stage two the
        // password row is hidden, so it does not normally fire there.
        etPwd.getView().addTextChangedListener(new TextWatcher() {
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
                    btnOK.setEnabled(true);
                    btnOK.setBackgroundResource(R.drawable.bg_button_bottom);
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
                // In stage two an empty code disables confirm; a non-empty code enables it only if
                // the phone field also has text. An emptied phone field is handled by the phone
                // watcher.
                if (btnOK.getText().equals(getString(R.string.wancheng))) {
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
            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In stage two the phone text drives three things: the clear icon, whether
                // get-code is clickable, and whether confirm is enabled.
                if (btnOK.getText().equals(getString(R.string.wancheng))) {
                    if (s.length() == 0) {
                        etPhone.setCompoundDrawables(null, null, null, null);
                        btnOK.setEnabled(false);
                        btnOK.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                        tvGetCode.setClickable(false);
                        tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_pressed);
                    } else {
                        Drawable drawable = getResources().getDrawable(R.drawable.edit_x);
                        // 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                                .getMinimumHeight());
                        etPhone.setCompoundDrawables(null, null, drawable, null);
                        // Get-code becomes clickable only when its label is the literal "获取验证码";
                        // while the countdown shows, for example, "42s", it stays unclickable, so
                        // typing cannot re-enable a resend early.
                        if (tvGetCode.getText().equals("获取验证码")) {
                            tvGetCode.setClickable(true);
                            tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_normal);
                        } else {
                            tvGetCode.setClickable(false);
                            tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_pressed);
                        }
                        // Confirm needs both the phone and code fields filled, so clearing either
                        // disables it again.
                        if (etPhone.getText().length() > 0 && etCodeReg.getText().length() > 0) {
                            btnOK.setEnabled(true);
                            btnOK.setBackgroundResource(R.drawable.bg_button_bottom);
                        } else {
                            btnOK.setEnabled(false);
                            btnOK.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                        }
                    }

                }
            }
        });

        etPhone.setOnTouchListener((v, event) -> {
            // Index 2 of getCompoundDrawables is the right-hand drawable, which is the clear icon
            // set by the phone watcher.
            Drawable drawable = etPhone.getCompoundDrawables()[2];
            // 如果右边没有图片，不再处理
            if (drawable == null)
                return false;
            // 如果不是抬起事件，不再处理
            if (event.getAction() != MotionEvent.ACTION_UP)
                return false;
            // The tap counts as hitting the icon when it lies in the rightmost icon-width strip
            // inside the padding: width 600, paddingRight 20 and icon width 40 give x > 540.
            // Clearing the text fires the phone watcher, which in stage two disables get-code and
            // confirm.
            if (event.getX() > etPhone.getWidth()
                    - etPhone.getPaddingRight()
                    - drawable.getIntrinsicWidth()) {
                // Field already blank: consume the touch and change nothing.
                if (EmptyUtil.isEmpty(etPhone.getText().toString().trim()))
                    return true;
                etPhone.setCompoundDrawables(null, null, null, null);
                etPhone.setText("");
            }
            // Returning false lets the EditText still process the touch itself.
            return false;
        });
    }

    @Override
    public void onBackPressed() {
        // Stage one closes the screen; stage two goes back to the password stage, as the back icon
        // does.
        if (btnOK.getText().equals(getString(R.string.xiayibu))) {
            finish();
        } else {
            doBack();
        }
    }

    /**
     * Checks the new number locally before any request, in this order: not empty, passes
     * isMobileNO and has at least 11 characters, network available, and differs from the current
     * account's name in WXApp. Only then does it show the confirm popup, whose confirm starts
     * getPhoneIsUse.
     */
    private void getRegCode() {
        String strPhone = etPhone.getText().toString();
        if (EmptyUtil.isEmpty(strPhone)) {
            CustomToast.showToast(mContext, getString(R.string.inputphone));
            return;
        }

        if (!PackageUtil.isMobileNO(strPhone) || strPhone.length() < 11) {
            CustomToast.showToast(mContext, getString(R.string.inputokphone));
            return;
        }
        if (!PackageUtil.isNetWork(this)) {
            CustomToast.showToast(mContext, getString(R.string.nonet));
            return;
        }

        if (strPhone.equals(WXApp.getInstance.username)) {
            CustomToast.showToast(mContext, getString(R.string.shoujihaomayizhuce));
            return;
        }

        showCustomPop(mContext, "确认手机号码", "确认将发送验证码短信到这个号码：+86" + strPhone, new OnConfirmListener() {
            @Override
            public void onConfirm() {
                getPhoneIsUse(strPhone);
            }
        });
    }

    /**
     * The clickable check keeps a second successful send from stacking timers. Each tick shows
     * whole seconds left: 42300 ms remaining gives 42, shown as "42s".
     */
    private void setButtonCountDownTimerReg() {
        if (tvGetCode.isClickable()) {
            tvGetCode.setClickable(false);
            mTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int second = (int) (millisUntilFinished / 1000);
                    tvGetCode.setText(second + "s");
                }

                @Override
                public void onFinish() {
                    // Restores the label, background and clickability so another code can be
                    // requested.
                    tvGetCode.setText(getString(R.string.huoquyanzhengma));
                    tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_normal);
                    tvGetCode.setClickable(true);
                }
            }.start();
        }
    }

    /**
     * Returns to stage one and enables confirm directly, since the password field keeps its text.
     * The typed phone, code and any running countdown are left as they are.
     */
    private void doBack(){
        bFirstNext = true;

        llYanzhengma.setVisibility(View.GONE);
        llPwd.setVisibility(View.VISIBLE);

        btnOK.setText(getString(R.string.xiayibu));
        btnOK.setEnabled(true);
        btnOK.setBackgroundResource(R.drawable.bg_button_bottom);
    }

    /**
     * The password is checked by the server: a login with the stored number and the typed
     * password, and stage two opens only on code "200".
     */
    private void doCheckPwd(){
        String pwd = etPwd.getText().toString();
        if (EmptyUtil.isEmpty(pwd)) {
            CustomToast.showToast(mContext, getString(R.string.inputpwd));
            return;
        }

        // 密码由服务器校验
        showLoadingDialog(this, "");
        WXClient.userLogin(mStrPhone, pwd)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    closeLoadingDialog(this);
                    // Any code other than "200" shows the wrong-password toast, whatever the
                    // server's message says.
                    if (!JSON.parseObject(result, ResultBean.class).getCode().equals("200")) {
                        CustomToast.showToast(mContext, getString(R.string.mimacuowu));
                        return;
                    }

                    llYanzhengma.setVisibility(View.VISIBLE);
                    llPwd.setVisibility(View.GONE);

                    // Confirm stays disabled until the phone and code watchers see both fields
                    // filled.
                    btnOK.setText(getString(R.string.wancheng));
                    btnOK.setEnabled(false);
                    btnOK.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                }, throwable -> {
                    closeLoadingDialog(this);
                    // String.valueOf turns a null message into "null", so contains cannot throw.
                    // Messages containing "Unable to" show the no-network text and others are
                    // shown as they are; every request handler below follows the same pattern.
                    if (String.valueOf(throwable.getMessage()).contains("Unable to")) {
                        ToastUtils.showToast(mContext, getString(R.string.nonet));
                    } else {
                        ToastUtils.showToast(mContext, throwable.getMessage());
                    }
                });
    }

    /**
     * Checks the new number again the same way getRegCode does, but without the same-as-current
     * check, and requires a code before handing both to checkRegisterCode.
     */
    private void doChangePhone(){
        if (EmptyUtil.isEmpty(mStrPhone)) {
            CustomToast.showToast(mContext, getString(R.string.nophone));
            return;
        }

        String phone = etPhone.getText().toString();
        if (EmptyUtil.isEmpty(phone)) {
            CustomToast.showToast(mContext, getString(R.string.inputphone));
            return;
        }

        if (!PackageUtil.isMobileNO(phone) || phone.length() < 11) {
            CustomToast.showToast(mContext, getString(R.string.inputokphone));
            return;
        }

        if (!PackageUtil.isNetWork(this)) {
            CustomToast.showToast(mContext, getString(R.string.nonet));
            return;
        }

        String code = etCodeReg.getText().toString();
        if (EmptyUtil.isEmpty(code)) {
            CustomToast.showToast(mContext, getString(R.string.inputyanzhengma));
            return;
        }

        checkRegisterCode(phone, code);
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_ok, R.id.tv_get_code})
    public void onClick(View view) {
        // Clicks within 1000 ms of the last accepted one are dropped before the switch, for every
        // bound view.
        if ((System.currentTimeMillis() - dbclickTime) > DB_CLICK_TIME) {
            //防止连续点击
            dbclickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.iv_bar_back:
                    // The back icon behaves like the system back key: it closes the screen in
                    // stage one and calls doBack in stage two.
                    if (btnOK.getText().equals(getString(R.string.xiayibu))) {
                        finish();
                    } else {
                        bFirstNext = true;
                        doBack();
                    }
                    break;

                case R.id.tv_get_code:
                    getRegCode();
                    break;

                case R.id.btn_ok:
                    // The label picks the stage action. The throttle lets a first press at t=0
                    // run, drops one at t=3000 and runs one at t=6000. Because password success
                    // does not reset bFirstNext, a stage-two press within 5000 ms of the password
                    // press is dropped.
                    if (btnOK.getText().equals(getString(R.string.xiayibu))) {
                        if (bFirstNext) {
                            bFirstNext = false;
                            clickTime = System.currentTimeMillis();
                            doCheckPwd();
                        } else {
                            if ((System.currentTimeMillis() - clickTime) > CLICK_INTERVAL_TIME) {
                                clickTime = System.currentTimeMillis();
                                doCheckPwd();
                            }
                        }
                    }  else {
                        if (bFirstNext) {
                            bFirstNext = false;
                            clickTime = System.currentTimeMillis();
                            doChangePhone();
                        } else {
                            if ((System.currentTimeMillis() - clickTime) > CLICK_INTERVAL_TIME) {
                                clickTime = System.currentTimeMillis();
                                doChangePhone();
                            }
                        }
                    }
                    break;
            }
        }
    }


    //第一步：看手机号是否注册过
    private void getPhoneIsUse(String username) {

        // First server step: code 200 with data "1" means the number is already registered, and
        // any other data goes on to getCode. Here the code is compared as an int, not the string
        // "200" that ResultBean uses.
        showLoadingDialog(this, "");
        WXClient.phoneIsUse(username)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    closeLoadingDialog(this);
                    LogUtils.e("hwksss", "getPhoneIsUse 接口返回：" + result);
                    PhoneInUse inUse = JSON.parseObject(result, PhoneInUse.class);
                    if (inUse.getCode() == 200) {
                        if (inUse.getData().equals("1")) {
                            ToastUtils.showToast(mContext, getString(R.string.shoujihaomayizhuce));
                        } else {
                            getCode(username);
                        }
                    } else {
                        // Failure messages containing the zhanghaobucunzai text are replaced with
                        // the shoujihaomaweizhuce toast; other messages are shown as they are.
                        if (inUse.getMsg().contains(getString(R.string.zhanghaobucunzai))) {
                            ToastUtils.showToast(mContext, getString(R.string.shoujihaomaweizhuce));
                        } else {
                            ToastUtils.showToast(mContext, inUse.getMsg());
                        }
                    }
                }, throwable -> {
                    closeLoadingDialog(this);
                    if (String.valueOf(throwable.getMessage()).contains("Unable to")) {
                        ToastUtils.showToast(mContext, getString(R.string.nonet));
                    } else {
                        ToastUtils.showToast(mContext, throwable.getMessage());
                    }
                });
    }

    //第二步：获取手机号验证码
    private void getCode(String username) {
        // Second step: the countdown starts only on "200", so a failed send leaves get-code usable
        // for another try.
        showLoadingDialog(this, "");
        WXClient.getRegCode(username)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    closeLoadingDialog(this);
                    LogUtils.e("hwksss", "getRegCode 接口返回：" + result);
                    ResultBean resultBean = JSON.parseObject(result, ResultBean.class);
                    if (resultBean.getCode().equals("200")) {
                        tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_pressed);
                        setButtonCountDownTimerReg();
                        ToastUtils.showToast(mContext, getString(R.string.fasongyanzhengmachenggong));
                    } else {
                        if (resultBean.getMsg().contains(getString(R.string.zhanghaobucunzai))) {
                            ToastUtils.showToast(mContext, getString(R.string.shoujihaomaweizhuce));
                        } else {
                            ToastUtils.showToast(mContext, resultBean.getMsg());
                        }
                    }
                }, throwable -> {
                    closeLoadingDialog(this);
                    if (String.valueOf(throwable.getMessage()).contains("Unable to")) {
                        ToastUtils.showToast(mContext, getString(R.string.nonet));
                    } else {
                        ToastUtils.showToast(mContext, throwable.getMessage());
                    }
                });
    }

    //第三步：输入验证码后，验证验证码是否错误
    private void checkRegisterCode(String username, String code) {
        // Third step: on success the loading dialog is left open and changeUserPhone's handlers
        // close it, so one dialog covers both requests; it is closed here only on failure.
        showLoadingDialog(this, "");
        WXClient.checkRegisterCode(username, code)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    LogUtils.e("hwksss", "changeUserInfo 接口返回：" + result);
                    ResultBean resultBean = JSON.parseObject(result, ResultBean.class);
                    if (resultBean.getCode().equals("200")) {
                        changeUserPhone(username);
                    } else {
                        closeLoadingDialog(this);
                        ToastUtils.showToast(mContext, resultBean.getMsg());
                    }
                }, throwable -> {
                    closeLoadingDialog(this);
                    if (String.valueOf(throwable.getMessage()).contains("Unable to")) {
                        ToastUtils.showToast(mContext, getString(R.string.nonet));
                    } else {
                        ToastUtils.showToast(mContext, throwable.getMessage());
                    }
                });
    }

    //第四步：改变用户手机号码
    private void changeUserPhone(String username) {
        // Fourth step: the request carries only the new number. On "200" the number is stored in
        // both SPUtil and WXApp before logOut and finish, so later reads see the new name.
        WXClient.changeUserPhone(username)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    closeLoadingDialog(this);
                    LogUtils.e("hwksss", "changeUserInfo 接口返回：" + result);
                    ResultBean resultBean = JSON.parseObject(result, ResultBean.class);
                    if (resultBean.getCode().equals("200")) {
                        SPUtil.put(mContext, Constant.USERNAME, username);
                        WXApp.getInstance.username = username;
                        CustomToast.showToast(mContext, getString(R.string.genghuanok));

                        logOut();

                        finish();
                    } else {
                        // Messages are matched exactly against the shujuyicunzai and
                        // yanzhengmacuowu resource texts and mapped to fixed toasts; anything else
                        // is shown as it is.
                        if (resultBean.getMsg().equals(getString(R.string.shujuyicunzai))) {
                            ToastUtils.showToast(mContext, getString(R.string.shoujihaomayizhuce));
                        } else if (resultBean.getMsg().equals(getString(R.string.yanzhengmacuowu))) {
                            ToastUtils.showToast(mContext, getString(R.string.yanzhengmacuowu));
                        } else {
                            ToastUtils.showToast(mContext, resultBean.getMsg());
                        }
                    }
                }, throwable -> {
                    closeLoadingDialog(this);
                    if (String.valueOf(throwable.getMessage()).contains("Unable to")) {
                        ToastUtils.showToast(mContext, getString(R.string.nonet));
                    } else {
                        ToastUtils.showToast(mContext, throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching views after the screen is gone;
        // mTimer is null if no code was ever sent.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
