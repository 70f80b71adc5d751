/*
 * Runs a two-tab screen for phone-and-password sign-in and for phone registration with an SMS
 * code. onCreate binds the views, init shows the login tab and reads an optional scan token from
 * the intent, and initEvents adds text watchers that enable or disable the confirm button for
 * whichever tab is visible. The confirm button's label, set by doTabLogin or doTabRegister,
 * decides in doConfirm whether the doLogin or doRegister checks run. Each path ends in a WXClient
 * request that runs on the io scheduler and is handled on the main thread. A successful sign-in
 * stores session data in WXApp and SPUtil, then either confirms the scan token or opens
 * PersonCenterActivity, and a successful registration signs in with the same phone and password.
 */
package org.wx.share.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import org.wx.share.ui.me.PersonCenterActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.SPUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.view.CustomToast;
import org.wx.share.view.MyEditView;

public class LoginActivity extends SuperBaseActivity {
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.tv_bar_back)
    TextView tvBarBack;
    @BindView(R.id.et_phone)
    MyEditView etPhone;
    @BindView(R.id.et_pwd)
    MyEditView etPwd;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    @BindView(R.id.ll_login)
    LinearLayout LlLogin;
    @BindView(R.id.v_login)
    View vLogin;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.v_register)
    View vRegister;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.ll_reg_yzm)
    LinearLayout llRegYzm;
    @BindView(R.id.et_reg_phone)
    MyEditView etRegPhone;
    @BindView(R.id.et_code_reg)
    EditText etCodeReg;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.et_reg_pwd)
    MyEditView etRegPwd;
    @BindView(R.id.et_reg_pwd1)
    MyEditView etRegPwd1;
    @BindView(R.id.btn_confirm)
    RadioButton btnConfirm;
    @BindView(R.id.tv_rule)
    TextView tvRule;
    @BindView(R.id.tv_forgetpwd)
    TextView tvForgetpwd;
    @BindView(R.id.vline)
    View VLine;

    @BindView(R.id.cb_rule)
    CheckBox cbRule;
    @BindView(R.id.ll_rule)
    LinearLayout LlRule;

    /**
     * Set to this activity in init and used as the Context for toasts, intents and SPUtil reads
     * and writes.
     */
    private Context mContext;
    private static final int DB_CLICK_TIME = 1000;//防快速点击的间隙
    /**
     * Time of the last doLogin or doRegister run that doConfirm accepted; later confirms are
     * compared against it with CLICK_INTERVAL_TIME.
     */
    private long clickTime;
    private static final int CLICK_INTERVAL_TIME = 5000;//防重复点击间隔(ms)
    private String strToken = "";//扫码登录获取的token
    /**
     * Shared by the code request, the tab switch and onDestroy; doTabRegister checks it for null
     * to tell whether a countdown is still showing on tvGetCode.
     */
    private CountDownTimer timer;//注册验证码倒计时，结束后为null

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come before init, because init and initEvents use the @BindView fields.
        ButterKnife.bind(this);
        init();
        initEvents();
    }

    private void init(){
        //初始化沉浸式
        ImmersionBar.with(this)
                .statusBarColor(R.color.theme)     //状态栏颜色
                .statusBarDarkFont(false)           //状态栏字体为亮色
                .fitsSystemWindows(true)
                .init();

        mContext = this;
        // getStringExtra returns null when the extra is absent, so strToken can be null as well as
        // holding a token; userLogin checks it to choose the scan-confirm path.
        strToken = getIntent().getStringExtra(Constant.PCLOGIN);

        VLine.setVisibility(View.GONE);
        vLogin.setVisibility(View.VISIBLE);
        LlLogin.setVisibility(View.VISIBLE);
        vRegister.setVisibility(View.GONE);
        llRegYzm.setVisibility(View.GONE);
        btnConfirm.setText(getString(R.string.denglu));
        // The button starts disabled; doTabLogin just below enables it again if saved or typed
        // credentials are present.
        btnConfirm.setEnabled(false);
        btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom_enable);
        ivBarBack.setVisibility(View.GONE);
        tvBarBack.setVisibility(View.VISIBLE);

        doTabLogin();
    }

    @OnClick({R.id.btn_confirm, R.id.ll_login_p, R.id.ll_register_p, R.id.tv_bar_back, R.id.tv_rule, R.id.tv_yinsi, R.id.tv_get_code, R.id.tv_forgetpwd})
    public void onClick(View view) {
        //防抖动
        if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.ll_login_p:
                    // Switching tabs resets bFirstClick so the next confirm runs at once, without
                    // the 5-second wait in doConfirm.
                    bFirstClick = true;
                    doTabLogin();
                    break;
                case R.id.ll_register_p:
                    bFirstClick = true;
                    doTabRegister();
                    break;
                case R.id.btn_confirm:
                    doConfirm();
                    break;
                case R.id.tv_bar_back:
                    Intent intent = new Intent();
                    intent.setClass(mContext, PersonCenterActivity.class);
                    // With CLEAR_TOP, an existing PersonCenterActivity in the task is brought
                    // forward and the activities above it are removed, and this one also finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.tv_rule://用户注册协议
                    intent = new Intent(mContext, UserRuleActivity.class);
                    // The same UserRuleActivity is opened with isRole true here and false for
                    // tv_yinsi below.
                    intent.putExtra("isRole", true);
                    startActivity(intent);
                    break;
                case R.id.tv_yinsi://用户隐私政策
                    intent = new Intent(mContext, UserRuleActivity.class);
                    intent.putExtra("isRole", false);
                    startActivity(intent);
                    break;
                case R.id.tv_forgetpwd:
                    startActivity(new Intent(mContext, ForgetPwdActivity.class));
                    break;
                case R.id.tv_get_code:
                    // This no-argument overload only runs local checks; the request itself is made
                    // by getPhoneIsUse and then getRegCode(String).
                    getRegCode();
                    break;
            }
        }
    }

    private void initEvents(){
        // The login-field watchers act only while vLogin is shown, so text set while the register
        // tab is visible leaves the button alone.
        etPhone.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(vLogin.isShown()){
                    // An empty field disables the button. A non-empty one enables it only when
                    // both fields have text, and otherwise leaves the button as it was.
                    if(s.length() == 0){
                        btnConfirm.setEnabled(false);
                        btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                    }else{
                        if(etPhone.getText().length() >0 && etPwd.getText().length() >0){
                            btnConfirm.setEnabled(true);
                            btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom);
                        }
                    }
                }
            }
        });

        etPwd.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(vLogin.isShown()){
                    if(s.length() == 0){
                        btnConfirm.setEnabled(false);
                        btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                    }else{
                        if(etPhone.getText().length() >0 && etPwd.getText().length() >0){
                            btnConfirm.setEnabled(true);
                            btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom);
                        }
                    }
                }
            }
        });

        // The listener does nothing; the checkbox state is read only in doLogin and doRegister.
        cbRule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        etRegPhone.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Besides the confirm button, this watcher also decides whether tvGetCode can be
                // clicked.
                if(vRegister.isShown()){
                    if(s.length() == 0){
                        btnConfirm.setEnabled(false);
                        btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom_enable);

                        tvGetCode.setClickable(false);
                        tvGetCode.setBackgroundResource(R.drawable.bg_yzmcircle_pressed);
                    }else{
                        // The code button is enabled only when its text equals the literal set by
                        // doTabRegister. During a countdown the text is something like "42s", so
                        // it stays unclickable.
                        if(tvGetCode.getText().equals("获取验证码")){
                            tvGetCode.setClickable(true);
                            tvGetCode.setBackgroundResource(R.drawable.bg_yzmcircle_normal);
                        }else{
                            tvGetCode.setClickable(false);
                            tvGetCode.setBackgroundResource(R.drawable.bg_yzmcircle_pressed);
                        }

                        // Whether registration can be confirmed depends here only on the phone and
                        // code fields, not on the password fields.
                        if(etRegPhone.getView().length() >0 && etCodeReg.getText().length() >0){
                            btnConfirm.setEnabled(true);
                            btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom);
                        }else{
                            btnConfirm.setEnabled(false);
                            btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                        }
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
                if(vRegister.isShown()){
                    if(s.length() == 0){
                        btnConfirm.setEnabled(false);
                        btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                    }else{
                        if(etRegPhone.getText().length() >0 && etCodeReg.getText().length() >0){
                            btnConfirm.setEnabled(true);
                            btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom);
                        }
                    }
                }
            }
        });

        etRegPwd.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password watchers act only when the button carries the zhuce label and the
                // register tab is shown. They enable the button only when both password fields
                // have text.
                if(btnConfirm.getText().equals(getString(R.string.zhuce))){
                    if(vRegister.isShown()){
                        if(s.length() == 0){
                            btnConfirm.setEnabled(false);
                            btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                        }else{
                            if(etRegPwd.getText().length() >0 && etRegPwd1.getText().length() >0){
                                btnConfirm.setEnabled(true);
                                btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom);
                            }
                        }
                    }
                }
            }
        });

        etRegPwd1.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(btnConfirm.getText().equals(getString(R.string.zhuce))){
                    if(vRegister.isShown()){
                        if(s.length() == 0){
                            btnConfirm.setEnabled(false);
                            btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                        }else{
                            if(etRegPwd.getText().length() >0 && etRegPwd1.getText().length() >0){
                                btnConfirm.setEnabled(true);
                                btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom);
                            }
                        }
                    }
                }
            }
        });

    }

    //获取验证码
    private void getRegCode(){
        String phone = etRegPhone.getText();
        //判断手机号是否为空
        if (EmptyUtil.isEmpty(phone)) {
            CustomToast.showToast(mContext, getString(R.string.inputphone));
            return;
        }

        //判断手机号格式是否正确
        if (!PackageUtil.isMobileNO(phone) || phone.length() < 11) {
            CustomToast.showToast(mContext, getString(R.string.inputokphone));
            return;
        }

        //判断网络
        if(!PackageUtil.isNetWork(this)){
            CustomToast.showToast(mContext, getString(R.string.nonet));
            return;
        }

        // An SMS code is requested only after phoneIsUse reports that the number is not yet
        // registered.
        getPhoneIsUse(phone);
    }

    //注册验证码按钮倒计时
    private void setButtonCountDownTimerReg() {
        tvGetCode.setBackgroundResource(R.drawable.bg_yzmcircle_pressed);
        // Clickability works as a lock, so only one timer is created. A second call while counting
        // changes only the background.
        if(tvGetCode.isClickable()){
            tvGetCode.setClickable(false);
            // Counts 60 seconds in 1-second ticks.
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, e.g. 59,400 ms left gives 59 and the text "59s".
                    int time = (int) (millisUntilFinished / 1000);
                    tvGetCode.setText(time + "s");
                }

                @Override
                public void onFinish() {
                    tvGetCode.setText(getString(R.string.huoquyanzhengma));
                    tvGetCode.setBackgroundResource(R.drawable.bg_yzmcircle_normal);
                    tvGetCode.setClickable(true);
                    // Setting the timer to null tells doTabRegister that no countdown is running,
                    // so it can reset the code button.
                    timer = null;
                }
            };
            timer.start();
        }
    }

    private void doLogin(){
        String phone = etPhone.getText();
        //判断手机号是否为空
        if (EmptyUtil.isEmpty(phone)) {
            CustomToast.showToast(mContext, getString(R.string.inputphone));
            return;
        }

        //判断手机号格式是否正确
        if (!PackageUtil.isMobileNO(phone) || phone.length() < 11) {
            CustomToast.showToast(mContext, getString(R.string.inputokphone));
            return;
        }

        //判断网络
        if(!PackageUtil.isNetWork(this)){
            CustomToast.showToast(mContext, getString(R.string.nonet));
            return;
        }

        //验证密码
        String password = etPwd.getText();
        // A password with a space is rejected before the empty check, with the
        // zhanghaohuomimacuowu message.
        if (PackageUtil.containSpace(password)) {
            CustomToast.showToast(mContext, getString(R.string.zhanghaohuomimacuowu));
            return;
        }

        if (EmptyUtil.isEmpty(password)) {
            CustomToast.showToast(mContext, getString(R.string.inputpwd));
            return;
        }

        // The rule checkbox is checked last, after the network, so every field error is reported
        // first.
        if (!cbRule.isChecked()) {
            CustomToast.showToast(mContext, getString(R.string.gouxuanruleandyinsi));
            return;
        }

        userLogin(phone,password);
    }

    private void doRegister(){//注册
        String phone = etRegPhone.getText();
        //判断手机号是否为空
        if (EmptyUtil.isEmpty(phone)) {
            CustomToast.showToast(mContext, getString(R.string.inputphone));
            return;
        }

        //判断手机号格式是否正确
        if (!PackageUtil.isMobileNO(phone) || phone.length() < 11) {
            CustomToast.showToast(mContext, getString(R.string.inputokphone));
            return;
        }

        //验证验证码
        String regCode = etCodeReg.getText().toString();
        if (EmptyUtil.isEmpty(regCode)) {
            CustomToast.showToast(mContext, getString(R.string.inputyanzhengma));
            return;
        }

        //验证密码
        String password = etRegPwd.getText();
        String password1 = etRegPwd1.getText();
        if (EmptyUtil.isEmpty(password) || EmptyUtil.isEmpty(password1)) {
            CustomToast.showToast(mContext, getString(R.string.qingshurumima));
            return;
        }
        //两次输入的密码是否一致
        if (!password.equals(password1)) {
            CustomToast.showToast(mContext, getString(R.string.twoinputerr));
            return;
        }
        //输入的密码是否合规
        if (password.length() < 6 || password1.length() < 6) {
            CustomToast.showToast(mContext, getString(R.string.mimaguize));
            return;
        }

        if (!cbRule.isChecked()) {
            CustomToast.showToast(mContext, getString(R.string.gouxuanrule));
            return;
        }

        //判断网络
        if(!PackageUtil.isNetWork(this)){
            CustomToast.showToast(mContext, getString(R.string.nonet));
            return;
        }

        userReg(password,phone,regCode);
    }

    private void doTabLogin(){
        vLogin.setVisibility(View.VISIBLE);
        LlLogin.setVisibility(View.VISIBLE);
        vRegister.setVisibility(View.GONE);
        llRegYzm.setVisibility(View.GONE);
        btnConfirm.setText(getString(R.string.denglu));

        etPhone.getView().setFocusable(true);

        // userLogin in this class saves PASSWORD as an empty string, so after a sign-in here only
        // the phone field is filled in from storage.
        String strPhone = (String) SPUtil.get(mContext, Constant.USERNAME,"");
        String strPwd = (String) SPUtil.get(mContext, Constant.PASSWORD,"");
        if (EmptyUtil.isNotEmpty(strPhone)){
            etPhone.getView().setText(strPhone);
            etPhone.getView().setSelection(etPhone.getView().getText().length());//将光标移至文字末尾
        }
        if (EmptyUtil.isNotEmpty(strPwd)){
            etPwd.getView().setText(strPwd);
        }
        // When nothing is saved, text already typed in the fields can still enable the button.
        // There is no branch that disables it here.
        if(EmptyUtil.isNotEmpty(strPhone) && EmptyUtil.isNotEmpty(strPwd)){
            btnConfirm.setEnabled(true);
            btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom);
        }else{
            String phone = etPhone.getText();
            String pwd = etPwd.getText();
            if(EmptyUtil.isNotEmpty(phone) && EmptyUtil.isNotEmpty(pwd)){
                btnConfirm.setEnabled(true);
                btnConfirm.setBackgroundResource(R.drawable.bg_button_bottom);
            }
        }
    }

    private void doTabRegister(){
        vLogin.setVisibility(View.GONE);
        LlLogin.setVisibility(View.GONE);
        vRegister.setVisibility(View.VISIBLE);
        llRegYzm.setVisibility(View.VISIBLE);
        btnConfirm.setText(getString(R.string.zhuce));

        // While a countdown runs, the "Ns" text and the locked state are kept across tab switches.
        if (timer == null) {
            tvGetCode.setClickable(true);
            tvGetCode.setText("获取验证码");
        }

        // Clearing the phone field runs its watcher. With the register tab now shown, that
        // disables confirm and makes tvGetCode unclickable until a digit is typed.
        etRegPhone.getView().setText("");
        etCodeReg.setText("");
        etRegPwd.getView().setText("");
        etRegPwd1.getView().setText("");
        etRegPhone.getView().requestFocus();

    }

    /**
     * Last click accepted by the debounce in onClick; it starts at 0 so the first click is never
     * dropped.
     */
    private long dbclickTime = 0;  //用来判断快速点击的时间
    /**
     * True means the next confirm runs without waiting CLICK_INTERVAL_TIME; it is set false on
     * each run and reset by a tab switch.
     */
    private boolean bFirstClick = true;
    private void doConfirm(){
        // The button label chooses the path: the denglu label runs doLogin, any other label runs
        // doRegister.
        if(btnConfirm.getText().equals(getString(R.string.denglu))){
            if(bFirstClick){
                bFirstClick = false;
                clickTime = System.currentTimeMillis();
                doLogin();
            }else{
                // clickTime is updated before the checks run, so a rejected attempt also starts
                // the wait; e.g. a run at t=0 blocks a retry at t=3000 ms and accepts one at
                // t=5200 ms.
                if((System.currentTimeMillis() - clickTime) > CLICK_INTERVAL_TIME){
                    clickTime = System.currentTimeMillis();
                    doLogin();
                }
            }
        }else{
            if(bFirstClick){
                bFirstClick = false;
                clickTime = System.currentTimeMillis();
                doRegister();
            }else{
                if((System.currentTimeMillis() - clickTime) > CLICK_INTERVAL_TIME){
                    clickTime = System.currentTimeMillis();
                    doRegister();
                }
            }
        }
    }

    private void userLogin(final String username, String password){
        showLoadingDialog(LoginActivity.this, getString(R.string.dengluing));
        // The request runs on the io scheduler and the callbacks run on the main thread, so they
        // can update views and show toasts.
        WXClient.userLogin(username,password)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    closeLoadingDialog(LoginActivity.this);
                    LogUtils.e("wxlogin", "userLogin 接口返回");
                    // The generic ResultBean is parsed first to read the string code; the full
                    // LoginResp is parsed only for "200".
                    ResultBean bean = JSON.parseObject(response, ResultBean.class);
                    if (bean.getCode().equals("200")) {
                        LoginResp loginResp = JSON.parseObject(response, LoginResp.class);
                        // WXApp.getInstance is used as a field, and the session values written to
                        // it here are read elsewhere in the app.
                        WXApp.getInstance.username = username;
                        WXApp.getInstance.apptoken = loginResp.getData().getApp_token();
                        WXApp.getInstance.userId = loginResp.getData().getUser().getUuid();
                        // The head path is prefixed with WXClient.HeadUrl, both in memory and in
                        // SPUtil at the save below.
                        WXApp.getInstance.headPath = WXClient.HeadUrl + loginResp.getData().getUser().getHeadPath();
                        WXApp.getInstance.roleId = loginResp.getData().getUser().getRoleId();

                        String strNick = loginResp.getData().getUser().getName();
                        // When the server returns no name, the phone number is used as the
                        // nickname.
                        if(EmptyUtil.isEmpty(strNick)){
                            strNick = username;
                        }
                        WXApp.getInstance.name = strNick;
                        SPUtil.put(mContext, Constant.USERNAME, username);
                        // The password is saved as an empty string, so doTabLogin fills in only
                        // the phone next time.
                        SPUtil.put(mContext, Constant.PASSWORD, "");
                        SPUtil.put(mContext, Constant.NICKNAME, strNick);

                        SPUtil.put(mContext, Constant.APPTOKEN, loginResp.getData().getApp_token());
                        SPUtil.put(mContext, Constant.USERID,loginResp.getData().getUser().getUuid());
                        SPUtil.put(mContext, Constant.HEADPATH,WXClient.HeadUrl + loginResp.getData().getUser().getHeadPath());

                        // With a scan token, doPCLogin runs instead of opening
                        // PersonCenterActivity, and it finishes the activity only if the scan call
                        // succeeds.
                        if(EmptyUtil.isNotEmpty(strToken)){//扫码登录
                            doPCLogin();
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(mContext, PersonCenterActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(intent);
                            finish();
                        }

                    } else {
                        // Server messages containing the zhanghaobucunzai text are replaced with
                        // the shoujihaomaweizhuce message; any other message is shown unchanged.
                        if(bean.getMsg().contains(getString(R.string.zhanghaobucunzai))){
                            ToastUtils.showToast(mContext, getString(R.string.shoujihaomaweizhuce));
                        }else{
                            ToastUtils.showToast(mContext, bean.getMsg());
                        }
                    }
                }, throwable -> {
                    // Network or parse failures show one generic message, not the throwable's
                    // text.
                    closeLoadingDialog(LoginActivity.this);
                    ToastUtils.showToast(mContext, getString(R.string.denglushibai));
                });
    }

    private void doPCLogin(){
        // If there is no network here, the user is already signed in but the activity stays open
        // on the login screen.
        if (!PackageUtil.isNetWork(this)) {
            ToastUtils.showToast(mContext, getString(R.string.nonet));
            return;
        }

        showLoadingDialog(LoginActivity.this,"");
        WXClient.scanQrCode(strToken)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    closeLoadingDialog(LoginActivity.this);
                    LogUtils.e("wxscan", "scanQrCode 接口返回：" + response);
                    ResultBean bean = JSON.parseObject(response, ResultBean.class);
                    // Only a "200" code closes the screen; any other code shows the server message
                    // and stays.
                    if (bean.getCode().equals("200")) {
                        ToastUtils.showToast(mContext, getString(R.string.dengluchenggong));
                        finish();
                    } else {
                        ToastUtils.showToast(mContext, bean.getMsg());
                    }
                }, throwable ->{
                    closeLoadingDialog(LoginActivity.this);
                    ToastUtils.showToast(mContext, getString(R.string.denglushibai));
                });
    }

    private void getPhoneIsUse(final String username){
        showLoadingDialog(LoginActivity.this,"");
        WXClient.phoneIsUse(username)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    closeLoadingDialog(LoginActivity.this);
                    LogUtils.e("wxlogin", "getPhoneIsUse 接口返回：" + response);
                    PhoneInUse bean = JSON.parseObject(response, PhoneInUse.class);
                    // PhoneInUse exposes its code as a number, while ResultBean's code is compared
                    // as a string.
                    if (bean.getCode() == 200) {
                        // Any data value other than "1" goes on to the code request for the same
                        // number.
                        if (bean.getData().equals("1")) {//1:手机号已注册
                            ToastUtils.showToast(mContext, getString(R.string.shoujihaomayizhuce));
                        } else {
                            getRegCode(username);
                        }
                    } else {
                        if(bean.getMsg().contains(getString(R.string.zhanghaobucunzai))){
                            ToastUtils.showToast(mContext, getString(R.string.shoujihaomaweizhuce));
                        }else{
                            ToastUtils.showToast(mContext, bean.getMsg());
                        }
                    }
                }, throwable -> {
                    closeLoadingDialog(LoginActivity.this);
                    // Unlike userLogin, this failure handler shows the throwable's own message.
                    ToastUtils.showToast(mContext, throwable.getMessage());
                });
    }

    private void getRegCode(String phone) {
        showLoadingDialog(LoginActivity.this,"");
        WXClient.getRegCode(phone)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    closeLoadingDialog(LoginActivity.this);
                    LogUtils.e("wxlogin", "getRegCode 接口返回：" + response);
                    ResultBean bean = JSON.parseObject(response, ResultBean.class);
                    if (bean.getCode().equals("200")) {
                        // The countdown starts only after the server confirms the send, so a
                        // failed send leaves the code button clickable.
                        tvGetCode.setBackgroundResource(R.drawable.bg_yzmcircle_pressed);
                        setButtonCountDownTimerReg();
                        ToastUtils.showToast(mContext, getString(R.string.fasongyanzhengmachenggong));
                    } else {
                        if(bean.getMsg().contains(getString(R.string.zhanghaobucunzai))){
                            ToastUtils.showToast(mContext, getString(R.string.shoujihaomaweizhuce));
                        }else{
                            ToastUtils.showToast(mContext, bean.getMsg());
                        }
                    }
                }, throwable -> {
                    closeLoadingDialog(LoginActivity.this);
                    ToastUtils.showToast(mContext, throwable.getMessage());
                });
    }

    private void userReg(String password, String phone, String vcode) {
        showLoadingDialog(LoginActivity.this,"");
        WXClient.userReg(password,phone,vcode)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    closeLoadingDialog(LoginActivity.this);
                    LogUtils.e("wxlogin", "接口返回：" + response);
                    ResultBean bean = JSON.parseObject(response, ResultBean.class);
                    // Clearing the register fields runs their watchers, which disable the confirm
                    // button again.
                    if (bean.getCode().equals("200")) {
                        ToastUtils.showToast(mContext, getString(R.string.zhucechenggong));
                        etRegPhone.getView().setText("");
                        etCodeReg.setText("");
                        etRegPwd.getView().setText("");
                        etRegPwd1.getView().setText("");
                        // Signs in right away with the registered phone and password; userLogin
                        // takes the phone first, unlike userReg's argument order.
                        userLogin(phone,password);
                    } else {
                        // These two cases match the server message exactly, while the other
                        // handlers use contains.
                        if(bean.getMsg().equals(getString(R.string.shujuyicunzai))){
                            ToastUtils.showToast(mContext, getString(R.string.shoujihaomayizhuce));
                        }else if(bean.getMsg().equals(getString(R.string.yanzhengmacuowu))){
                            ToastUtils.showToast(mContext, getString(R.string.yanzhengmacuowu));
                        }else{
                            ToastUtils.showToast(mContext, bean.getMsg());
                        }
                    }
                }, throwable -> {
                    closeLoadingDialog(LoginActivity.this);
                    ToastUtils.showToast(mContext, throwable.getMessage());
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick and onFinish from touching tvGetCode after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

}
