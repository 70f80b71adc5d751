/*
 * Collects feedback or request text and an optional phone contact, sends it to the server and
 * swaps the form for a result panel. onCreate picks a layout by screen shape, then init sets the
 * title and default type, and initEvent wires the type toggles and the 120-character limit on the
 * text. The submit button passes the click guard and a 5-second throttle into doSendFeed, which
 * checks network and minimum length before addFeedback calls the visitor or user endpoint. Success
 * and failure both hide the form and show llResult; failure relabels btnResult as retry, so
 * onClick reads that label to choose between closing and resending.
 */
package org.wx.share.ui.me;

import android.content.Context;
import android.os.Bundle;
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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.ResultBean;
import org.wx.share.net.WXClient;
import org.wx.share.ui.SuperBaseActivity;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.PackageUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.utils.UIUtil;
import org.wx.share.view.CustomToast;

public class FeedBackActivity extends SuperBaseActivity {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.rb_need)
    RadioButton rbNeed;
    @BindView(R.id.rb_feed)
    RadioButton rbFeed;
    @BindView(R.id.et_feed)
    EditText etFeed;
    @BindView(R.id.tv_feed_count)
    TextView tvFeedCount;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.btn_tijiao)
    RadioButton btnTijiao;
    @BindView(R.id.btn_tijiao1)
    RadioButton btnTijiao1;
    @BindView(R.id.ll_feed)
    LinearLayout llFeed;
    @BindView(R.id.ll_ok)
    LinearLayout llResult;
    @BindView(R.id.btn_result)
    RadioButton btnResult;
    @BindView(R.id.iv_result)
    ImageView ivResult;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.tv_result_msg)
    TextView tvResultMsg;

    private final static int DB_CLICK_TIME = 1000;        // 防快速双击的间隔
    /**
     * Minimum gap in ms between two submits and between two over-limit toasts.
     */
    private final static int CLICK_INTERVAL_TIME = 5000;
    private Context mContext;
    private long dbclickTime = 0;        // 记录点击的时间，防止快速点击
    private long clickTime;

    /**
     * True until the first over-limit toast; tvTime then holds when the last such toast appeared.
     */
    private boolean bFirstTvClick = true;
    private long tvTime; // 计算两次点击的时间
    /**
     * True until the first submit; clickTime then holds when the last send attempt started.
     */
    private boolean bFirstClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenHeight = UIUtil.getScreenHeight(this);
        int screenWidth = UIUtil.getScreenWidth(this);
        // Cross-multiplied so the test is exact integer math: for 1920x1080, 1920*9 = 17280 =
        // 1080*16, so only an exactly 16:9 screen gets the dedicated layout; 2340x1080 gives 21060
        // against 17280 and takes the default.
        int ratio = screenHeight * 9;
        if (ratio == screenWidth * 16) {
            setContentView(R.layout.activity_feed_back_1920x1080);
        } else {
            setContentView(R.layout.activity_feed_back);
        }
        ButterKnife.bind(this);
        init();
        initEvent();
    }

    private void init() {
        ImmersionBar.with(this).statusBarColor(R.color.theme).statusBarDarkFont(false).fitsSystemWindows(true).init();
        mContext = this;
        tvBarTitle.setText(getString(R.string.yijianfankui));
        // Feedback is the default type, so an untouched form sends type 1.
        rbFeed.setChecked(true);
    }

    private void initEvent() {
        // Each radio button unchecks the other by hand, so one type is checked at a time.
        rbNeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbNeed.setChecked(true);
                rbFeed.setChecked(false);
            }
        });
        rbFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbFeed.setChecked(true);
                rbNeed.setChecked(false);
            }
        });
        etFeed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Over 120 characters, the last character of the text is dropped and the cursor
                // moved to the end. setText runs this watcher again, so a paste that overshoots is
                // trimmed one character per nested call until 120 remain; 123 characters take
                // three nested trims.
                if (etFeed.getText().length() > 120) {
                    String strfeed = etFeed.getText().toString();
                    etFeed.setText(strfeed.substring(0, strfeed.length() - 1));
                    etFeed.setSelection(etFeed.getText().length());
                    tvFeedCount.setText("120 / 120");
                    // The limit toast shows on the first overflow and then at most once every 5000
                    // ms, so typing past the limit does not stack toasts.
                    if (bFirstTvClick) {
                        bFirstTvClick = false;
                        tvTime = System.currentTimeMillis();
                        CustomToast.showToast(mContext, getString(R.string.feed_120fonts));
                    } else {
                        if (System.currentTimeMillis() - tvTime > CLICK_INTERVAL_TIME) {
                            tvTime = System.currentTimeMillis();
                            CustomToast.showToast(mContext, getString(R.string.feed_120fonts));
                        }
                    }
                } else {
                    // Counter shows the current length, such as 37 / 120.
                    tvFeedCount.setText(s.length() + " / 120");
                }
            }
        });
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_tijiao, R.id.btn_result})
    public void onClick(View view) {
        // Any tap within 1000 ms of the last accepted tap is ignored.
        if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.iv_bar_back:
                    finish();
                    break;
                case R.id.btn_tijiao:
                    // Submitting is throttled further: after an attempt at t=0, taps before t=5000
                    // are dropped silently. clickTime is set before doSendFeed validates, so a
                    // rejected attempt also starts the 5-second wait.
                    if (bFirstClick) {
                        bFirstClick = false;
                        clickTime = System.currentTimeMillis();
                        doSendFeed();
                    } else {
                        if (System.currentTimeMillis() - clickTime > CLICK_INTERVAL_TIME) {
                            clickTime = System.currentTimeMillis();
                            doSendFeed();
                        }
                    }
                    break;
                case R.id.btn_result:
                    // btnResult's label is the only state that tells success from failure: the
                    // success callback sets it to the close text, setErrorView to the retry text.
                    if (btnResult.getText().equals(getString(R.string.guanbi))) {
                        finish();
                    } else {
                        // Both panels stay hidden while the retry runs; the result callback shows
                        // the right one again. Offline, the failure panel stays for another retry.
                        if (PackageUtil.isNetWork(this)) {
                            llFeed.setVisibility(View.GONE);
                            llResult.setVisibility(View.GONE);
                        }
                        // A retry skips the 5-second submit throttle; only the 1000 ms guard
                        // applies.
                        doSendFeed();
                    }
                    break;
            }
        }
    }

    private void doSendFeed() {
        // Validates before any request: offline shows a toast and returns, and content shorter
        // than 5 characters after trimming is refused, so " abcd " is rejected.
        if (!PackageUtil.isNetWork(this)) {
            CustomToast.showToast(mContext, getString(R.string.nonet));
            return;
        }
        String content = etFeed.getText().toString().trim();
        if (content.length() < 5) {
            CustomToast.showToast(mContext, getString(R.string.feed_5fonts));
            return;
        }
        // Type 1 for feedback, 2 for a request; the contact is sent trimmed and may be empty.
        addFeedback(content, rbFeed.isChecked() ? 1 : 2, etPhone.getText().toString().trim());
    }

    private void addFeedback(String content, int type, String contact) {
        // The loading dialog opened here is closed first in both callbacks. Users without an id go
        // to the visitor endpoint. The request runs on the io scheduler and results are handled on
        // the main thread, where views may be touched.
        showLoadingDialog(this, "");
        Observable<String> addFeedback;
        if (EmptyUtil.isEmpty(WXApp.getInstance.userId)) {
            addFeedback = WXClient.addVisitorFeedback(content, type, contact);
        } else {
            addFeedback = WXClient.addFeedback(content, type, contact);
        }
        addFeedback.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(datas -> {
                    closeLoadingDialog(this);
                    LogUtils.e("hwksss", "addFeedback 接口返回：" + datas);
                    // The response is a JSON string; only code "200" counts as success, compared
                    // as text.
                    ResultBean ret = JSON.parseObject(datas, ResultBean.class);
                    if (ret.getCode().equals("200")) {
                        ivResult.setImageResource(R.drawable.person_ok);
                        tvResult.setText(getString(R.string.tijiaochenggong));
                        tvResultMsg.setText(getString(R.string.feedmodify));
                        btnResult.setText(getString(R.string.guanbi));
                        // Both submit buttons are hidden so the form cannot be resent; from here
                        // btnResult drives the screen.
                        btnTijiao1.setVisibility(View.GONE);
                        btnTijiao.setVisibility(View.GONE);
                        llFeed.setVisibility(View.GONE);
                        llResult.setVisibility(View.VISIBLE);
                    } else {
                        // Server messages containing "Unable to" are not toasted, but the failure
                        // panel still appears.
                        if (!ret.getMsg().contains("Unable to")) {
                            ToastUtils.showToast(mContext, ret.getMsg());
                        }
                        setErrorView();
                    }
                }, throwable -> {
                    closeLoadingDialog(this);
                    // String.valueOf turns a null message into "null", so the contains check
                    // cannot throw on a null message.
                    if (!String.valueOf(throwable.getMessage()).contains("Unable to")) {
                        ToastUtils.showToast(mContext, throwable.getMessage());
                    }
                    setErrorView();
                });
    }
    
    /**
     * Failure variant of the result panel: same visibility as success, with the error icon and the
     * retry label that onClick checks before resending.
     */
    private void setErrorView() {
        btnTijiao1.setVisibility(View.GONE);
        btnTijiao.setVisibility(View.GONE);
        llFeed.setVisibility(View.GONE);
        llResult.setVisibility(View.VISIBLE);
        ivResult.setImageResource(R.drawable.person_err);
        tvResult.setText(getString(R.string.fankuishibai));
        tvResultMsg.setText(getString(R.string.nonet1));
        btnResult.setText(getString(R.string.chongshi));
    }
}
