/*
 * Shows either the user agreement or the privacy policy in a WebView; the boolean "isRole" intent
 * extra picks which one, along with the title. It asks the server for the document's address
 * through WXClient off the main thread, and only on a 200 response builds a WebView in code inside
 * content_view and loads that address. Other codes and errors show a toast instead and leave the
 * page empty. The progress bar tracks page loading, and onDestroy detaches and destroys the
 * WebView if one was made.
 */
package org.wx.share.ui.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.wx.share.R;
import org.wx.share.bean.UserAgreeResp;
import org.wx.share.net.WXClient;
import org.wx.share.ui.SuperBaseActivity;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.ToastUtils;
import org.wx.share.utils.UIUtil;

public class UserRuleActivity extends SuperBaseActivity {
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;

    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;

    @BindView(R.id.content_view)
    LinearLayout mContentLayout;

    @BindView(R.id.progress)
    ContentLoadingProgressBar mProgressBar;

    /**
     * Created only in initWebView(), so it stays null when no successful response arrived;
     * onDestroy depends on that null check.
     */
    private WebView mWebView;

    private Context mContext;
    /**
     * Address of the document; it is replaced only when a response carries non-null data, and the
     * WebViewClient overwrites it when the page navigates.
     */
    private String mUrl = "";
    private boolean isRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_rule);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        ImmersionBar.with(this).statusBarColor(R.color.theme).statusBarDarkFont(false).fitsSystemWindows(true).init();
        mContext = this;
        // A missing extra counts as false, which opens the privacy policy.
        isRole = getIntent().getBooleanExtra("isRole", false);
        tvBarTitle.setText(getString(isRole ? R.string.yonghuxieyi1 : R.string.yinsizhengce1));
        if (isRole) {
            getUserRule();
        } else {
            //移动端-隐私政策
            privacyAgreement();
        }
    }

    private void getUserRule() {
        showLoadingDialog(this, getString(R.string.qingqiuzhong));
        // Subscribed on the io scheduler and observed on the main thread, so the success and error
        // callbacks can safely touch views and dialogs.
        WXClient.userAgreement("11", 1)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userAgreementResp -> {
                    closeLoadingDialog(this);
                    LogUtils.e("hwksss", "接口返回：" + userAgreementResp);
                    UserAgreeResp resp = JSON.parseObject(userAgreementResp, UserAgreeResp.class);
                    // The code is compared as a number here; when data is null the WebView still
                    // loads, using whatever mUrl held before.
                    if (resp.getCode() == 200) {
                        if (resp.getData() != null)
                            mUrl = resp.getData();
                        initWebView();//根据条款url状态处理，
                    } else {
                        ToastUtils.showToast(mContext, resp.getMsg());
                    }
                }, throwable -> {
                    closeLoadingDialog(this);
                    // Network and parse failures both show the exception message, and the loading
                    // dialog is closed first on each path.
                    ToastUtils.showToast(mContext, throwable.getMessage());
                });
    }

    //移动端-隐私政策
    private void privacyAgreement() {
        showLoadingDialog(this, getString(R.string.qingqiuzhong));
        WXClient.privacyAgreement("11", 1)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userAgreementResp -> {
                    closeLoadingDialog(this);
                    LogUtils.e("hwksss", "接口返回：" + userAgreementResp);
                    UserAgreeResp resp = JSON.parseObject(userAgreementResp, UserAgreeResp.class);
                    if (resp.getCode() == 200) {
                        if (resp.getData() != null)
                            mUrl = resp.getData();
                        initWebView();//根据条款url状态处理，
                    } else {
                        ToastUtils.showToast(mContext, resp.getMsg());
                    }
                }, throwable -> {
                    closeLoadingDialog(this);
                    ToastUtils.showToast(mContext, throwable.getMessage());
                });
    }

    private void initWebView() {
        // The layout is looked up again and emptied, so any earlier WebView or placeholder is
        // removed before the new view is added.
        mContentLayout = findViewById(R.id.content_view);
        mContentLayout.removeAllViews();
        // Built with the activity context and later added at match-parent size, so the WebView
        // fills content_view.
        mWebView = new WebView(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWebView.getSettings().setSafeBrowsingEnabled(false); // disable
        }
        // Adding to a LinearLayout gives the WebView LinearLayout.LayoutParams, which
        // initAndSettingWebView casts to.
        mContentLayout.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mProgressBar.onAttachedToWindow();
        // Settings are applied only after the view is attached, because the layout-parameter cast
        // needs the parameters that the parent supplied.
        initAndSettingWebView();
    }

    private void initAndSettingWebView() {
        mWebView.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams wlp = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
        int dp2 = UIUtil.dp2px(mContext, 2);
        // Gives the page 2dp margins on the left, right and bottom, with none on top.
        wlp.setMargins(dp2, 0, dp2, dp2);
        mWebView.setLayoutParams(wlp);
        WebSettings settings = mWebView.getSettings();
        // JavaScript runs in the loaded page, while zoom and its on-screen controls are turned
        // off.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        mWebView.setLayoutParams(wlp);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Re-posted form data is sent again without asking the user, whereas the default
                // handling would decline to resend it.
                resend.sendToTarget();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // At this point view.getUrl() is still the page being left, not url; the super
                // call returns false, so the WebView loads the new address itself.
                mUrl = view.getUrl();
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
                if (mWebBackForwardList.getCurrentIndex() != -1) {
                    int index = mWebBackForwardList.getCurrentIndex();
                    int maxIndex = mWebBackForwardList.getSize();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar is hidden; below that the value is set and show() is called.
                // ContentLoadingProgressBar delays its show and hide, so a very short load may
                // never display the bar.
                if (progress == 100) {
                    mProgressBar.hide();
                } else {
                    mProgressBar.setProgress(progress);
                    mProgressBar.show();
                }
            }
        });
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no text selection or context menu
                // appears.
                return true;
            }
        });
        mWebView.setLongClickable(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Loaded last, so the clients, settings and listeners above all apply from the very first
        // request.
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The WebView is taken out of content_view before destroy(); the cast to ViewGroup
            // holds because initWebView always adds it to that layout.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            parent.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        // Cancels any show or hide that the progress bar still has queued.
        if (mProgressBar != null)
            mProgressBar.onDetachedFromWindow();
    }

    /**
     * ButterKnife binds this handler only to the back arrow; any other id falls through to the
     * default branch.
     */
    @OnClick({R.id.iv_bar_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

}
