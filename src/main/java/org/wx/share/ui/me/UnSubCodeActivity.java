/*
 * Runs the step of cancelling an account that needs an SMS code. It shows the phone number stored
 * on the app instance. Tapping the code view requests an SMS through WXClient.logoutSms and then
 * locks that view for a 60 second countdown. Tapping the cancel button checks the phone number,
 * the typed code and the network, then calls WXClient.logoutUser. A "200" reply clears the saved
 * login and calls logOut. All three clickable views share one 1 second click throttle, and
 * onDestroy cancels the countdown and the pending code request.
 */
package org.wx.share.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.ResultBean;
import org.wx.share.net.WXClient;
import org.wx.share.ui.SuperBaseActivity;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.SPUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.view.CustomToast;

public class UnSubCodeActivity extends SuperBaseActivity {
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.btn_zhuxiao)
    Button btnZhuXiao;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.et_code_reg)
    EditText etCodeReg;
    @BindView(R.id.tv_phone)
    TextView tvPhone;

    private Context mContext;
    private String mStrPhone = "";
    private static final int DB_CLICK_TIME = 1000; // 连续点击按钮的限制时间
    private long dbclickTime = 0; // 按钮连续点击
    private CountDownTimer mTimer; // 验证码倒计时，关闭页面时取消
    private Disposable mCodeDisposable; // 获取验证码的请求，关闭页面时取消

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_sub_code);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.theme)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init();
        mContext = this;
        tvBarTitle.setText(getString(R.string.zhanghaozhuxiao));

        // The number is read only here, when the screen is created; if it is empty, doUnSubscribe
        // refuses to send.
        mStrPhone = WXApp.getInstance.username;
        tvPhone.setText(mStrPhone);
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_zhuxiao, R.id.tv_get_code})
    public void onClick(View v) {
        // One timestamp is shared by all three views, so any click within 1000 ms of the last
        // accepted one is dropped. For example, if a click is accepted at 5000 ms, a click at 5900
        // ms is dropped (900 <= 1000) and one at 6001 ms is accepted.
        if (System.currentTimeMillis() - dbclickTime <= DB_CLICK_TIME) {
            return;
        }
        dbclickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.btn_zhuxiao:
                doUnSubscribe();
                break;
            case R.id.tv_get_code:
                getCode();
                break;
        }
    }

    /**
     * 验证码点击后60s后可重新触发短信
     */
    private void setButtonCountDownTimerReg() {
        // Being unclickable marks a running countdown, so a second call during those 60 s starts
        // no new timer.
        if (tvGetCode.isClickable()) {
            tvGetCode.setClickable(false);
            mTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // The division truncates, so 59980 ms remaining shows as "59s".
                    int second = (int) (millisUntilFinished / 1000);
                    tvGetCode.setText(second + "s");
                }

                // Puts back the label and the normal background, which getCode swapped for the
                // pressed one, and allows a new request.
                public void onFinish() {
                    tvGetCode.setText(getString(R.string.huoquyanzhengma));
                    tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_normal);
                    tvGetCode.setClickable(true);
                }
            }.start();
        }
    }

    // 发送注销
    private void doUnSubscribe() {
        // The checks run in this order, and the first one that fails shows its toast and stops
        // without a request.
        if (EmptyUtil.isEmpty(mStrPhone)) {
            CustomToast.showToast(mContext, getString(R.string.nophone));
            return;
        }
        String code = etCodeReg.getText().toString();
        if (EmptyUtil.isEmpty(code)) {
            CustomToast.showToast(mContext, getString(R.string.inputyanzhengma));
            return;
        }
        if (!PackageUtil.isNetWork(this)) {
            CustomToast.showToast(mContext, getString(R.string.nonet));
            return;
        }
        logoutUser(mStrPhone, code);
    }

    // 获取验证码
    private void getCode() {
        // The pressed background stays until the countdown's onFinish restores it.
        tvGetCode.setBackgroundResource(R.drawable.bg_yzmcorner_pressed);
        showLoadingDialog(this, "");
        // The handle is kept so onDestroy can dispose the request if the screen closes first.
        mCodeDisposable = WXClient.logoutSms(mStrPhone)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    closeLoadingDialog(this);
                    // The countdown starts after any reply, and also on error, so every attempt
                    // locks the view for 60 s.
                    setButtonCountDownTimerReg();

                    LogUtils.e("hwksss", "getRegCode 接口返回：" + result);
                    ResultBean resultBean = JSON.parseObject(result, ResultBean.class);
                    // The code is compared as the string "200". If the message contains the
                    // "account does not exist" text, it is replaced by the "number not registered"
                    // message; any other message is shown as it is.
                    if (resultBean.getCode().equals("200")) {
                        ToastUtils.showToast(mContext, getString(R.string.fasongyanzhengmachenggong));
                    } else if (resultBean.getMsg().contains(getString(R.string.zhanghaobucunzai))) {
                        ToastUtils.showToast(mContext, getString(R.string.shoujihaomaweizhuce));
                    } else {
                        ToastUtils.showToast(mContext, resultBean.getMsg());
                    }
                }, throwable -> {
                    closeLoadingDialog(this);
                    ToastUtils.showToast(mContext, throwable.getMessage());
                    setButtonCountDownTimerReg();
                });
    }

    private void logoutUser(String phone, String code) {
        WXClient.logoutUser(phone, code)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    closeLoadingDialog(this);
                    LogUtils.e("hwksss", "deleteUser 接口返回：" + result);
                    ResultBean resultBean = JSON.parseObject(result, ResultBean.class);
                    // The saved login is cleared first, and then the base class logOut runs.
                    if (resultBean.getCode().equals("200")) {
                        CustomToast.showToast(mContext, getString(R.string.zhanghaoyizhuxiao));
                        SPUtil.logout(mContext);
                        logOut();
                    } else {
                        ToastUtils.showToast(mContext, resultBean.getMsg());
                    }
                }, throwable -> {
                    closeLoadingDialog(this);
                    ToastUtils.showToast(mContext, throwable.getMessage());
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both can still be null: the timer exists only after a code reply, and the disposable
        // only after getCode has run.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mCodeDisposable != null) {
            mCodeDisposable.dispose();
        }
    }
}
