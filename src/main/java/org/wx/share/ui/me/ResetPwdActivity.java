/*
 * Lets the user change the password. Three input fields hold the old password, the new one and its
 * confirmation, and the submit button is enabled only while all three contain text. On submit,
 * doResetPwd checks the inputs in order, and updatePassword sends them to the server on an IO
 * thread and handles the reply on the main thread. Two timers guard the buttons. Any click within
 * one second of the previous accepted click is ignored. After a submit passes validation, further
 * submits are ignored for five seconds. On success the value stored under Constant.PASSWORD is
 * blanked and the screen closes.
 */
package org.wx.share.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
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
import org.wx.share.bean.ResultBean;
import org.wx.share.net.WXClient;
import org.wx.share.ui.SuperBaseActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.SPUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.view.CustomToast;
import org.wx.share.view.MyEditView;

public class ResetPwdActivity extends SuperBaseActivity {

    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.et_oldpwd)
    MyEditView etOldpwd;
    @BindView(R.id.et_newpwd)
    MyEditView etNewpwd;
    @BindView(R.id.et_newpwd1)
    MyEditView etNewpwd1;
    @BindView(R.id.btn_resetpwd)
    RadioButton btnResetpwd;

    private Context mContext;

    private int psdOldType = 1;
    private int psdNewType = 1;
    private int psdCmType = 1;

    /**
     * Stays true until the first submit that passes validation. Until then, submits are not held
     * back by CLICK_INTERVAL_TIME.
     */
    private boolean bFirstClick = true;
    private static final int DB_CLICK_TIME = 1000; // 双击时间间隔
    private static final int CLICK_INTERVAL_TIME = 5000; // 重复提交的间隔时间
    /**
     * Set only when validation passes, so a rejected attempt does not start the five-second wait.
     */
    private long clickTime; // 上次提交的时间
    /**
     * Starts at 0, so the first click is always accepted.
     */
    private long dbclickTime = 0; // 上次单击的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        ButterKnife.bind(this);
        init();
    }

    @SuppressLint({"CheckResult"})
    private void init() {

        ImmersionBar.with(this)
                .statusBarColor(R.color.theme)
                .statusBarDarkFont(false)  // 浅色字体
                .fitsSystemWindows(true)  // 解决状态栏和布局重叠问题
                .init();
        mContext = this;
        tvBarTitle.setText(getString(R.string.xiugaimima));

        // The button starts disabled, and the three watchers below turn it on and off.
        btnResetpwd.setEnabled(false);
        btnResetpwd.setBackgroundResource(R.drawable.bg_button_bottom_enable);

        initListener();
    }

    private void initListener() {

        // All three watchers apply the same rule from their own field's point of view. Emptying
        // any one field disables the button. Typing into a field enables it only when the other
        // two are also non-empty; otherwise the button is left as it was.
        etOldpwd.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    btnResetpwd.setEnabled(false);
                    btnResetpwd.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                } else {
                    if (etNewpwd.getText().length() > 0 && etNewpwd1.getText().length() > 0) {
                        btnResetpwd.setEnabled(true);
                        btnResetpwd.setBackgroundResource(R.drawable.bg_button_bottom);
                    }
                }
            }
        });

        etNewpwd.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    btnResetpwd.setEnabled(false);
                    btnResetpwd.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                } else {
                    if (etOldpwd.getText().length() > 0 && etNewpwd1.getText().length() > 0) {
                        btnResetpwd.setEnabled(true);
                        btnResetpwd.setBackgroundResource(R.drawable.bg_button_bottom);
                    }
                }
            }
        });

        etNewpwd1.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    btnResetpwd.setEnabled(false);
                    btnResetpwd.setBackgroundResource(R.drawable.bg_button_bottom_enable);
                } else {
                    if (etNewpwd.getText().length() > 0 && etOldpwd.getText().length() > 0) {
                        btnResetpwd.setEnabled(true);
                        btnResetpwd.setBackgroundResource(R.drawable.bg_button_bottom);
                    }
                }
            }
        });

    }

    /**
     * Checks run in order and stop at the first failure with a toast. Old, new and confirmation
     * must each be non-empty, new must equal confirmation, and the new password must be at least
     * six characters. Example: "abc12" entered twice passes the match check but fails the length
     * check. Only after every check passes are the submit flag and timestamp set and the request
     * sent.
     */
    private void doResetPwd() {
        String oldPwd = etOldpwd.getText();
        if (EmptyUtil.isEmpty(oldPwd)) {
            CustomToast.showToast(mContext, getString(R.string.inyuanmima));
            return;
        }

        String newPwd = etNewpwd.getText();
        if (EmptyUtil.isEmpty(newPwd)) {
            CustomToast.showToast(mContext, getString(R.string.inxinmima));
            return;
        }

        String confirmPwd = etNewpwd1.getText();
        if (EmptyUtil.isEmpty(confirmPwd)) {
            CustomToast.showToast(mContext, getString(R.string.inquerenmima));
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            CustomToast.showToast(mContext, getString(R.string.mimabuyiyang));
            return;
        }

        if (newPwd.length() < 6 || confirmPwd.length() < 6) {
            CustomToast.showToast(mContext, getString(R.string.mimaguize));
            return;
        }
        bFirstClick = false;
        clickTime = System.currentTimeMillis();
        updatePassword(newPwd, oldPwd);
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_resetpwd})
    public void onClick(View v) {
        // Example: clicks at 0 ms, 600 ms and 1200 ms. The first is handled, the second is
        // dropped, and the third is handled because 1200 − 0 > 1000.
        if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.iv_bar_back:
                    finish();
                    break;
                case R.id.btn_resetpwd:
                    if (bFirstClick) {
                        doResetPwd();
                    } else {
                        // Example: a submit that passed validation at t = 0 blocks any further
                        // submit until after t = 5000. A submit that fails validation leaves
                        // bFirstClick and clickTime unchanged, so it never starts a new wait.
                        if (System.currentTimeMillis() - clickTime > CLICK_INTERVAL_TIME) {
                            doResetPwd();
                        }
                    }
                    break;
            }
        }

    }

    @SuppressLint("CheckResult")
    private void updatePassword(String newPassword, String oldPassword) {
        showLoadingDialog(this, "");
        // The request and its disposal run on the IO scheduler. Both handlers run on the main
        // thread, so they can touch views and show toasts.
        WXClient.updatePassword(newPassword, oldPassword)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // The loading dialog is closed first in both the success and the error
                    // handler.
                    closeLoadingDialog(this);
                    LogUtils.e("hwksss", "updatePassword 接口返回：" + s);
                    // The reply body is parsed as a ResultBean. A code of "200" counts as success,
                    // and any other code shows the server's msg.
                    ResultBean resultBean = JSON.parseObject(s, ResultBean.class);
                    if (resultBean.getCode().equals("200")) {
                        CustomToast.showToast(mContext, getString(R.string.mimaxiugaiok));
                        SPUtil.put(mContext, Constant.PASSWORD, "");
                        finish();
                    } else {
                        ToastUtils.showToast(mContext, resultBean.getMsg());
                    }
                }, throwable -> {
                    closeLoadingDialog(this);
                    // String.valueOf turns a null message into "null", so contains() does not
                    // throw. Messages containing "Unable to" get the no-network text, and any
                    // other message is shown as is.
                    if (String.valueOf(throwable.getMessage()).contains("Unable to")) {
                        ToastUtils.showToast(mContext, getString(R.string.nonet));
                    } else {
                        ToastUtils.showToast(mContext, throwable.getMessage());
                    }
                });
    }
}
