/*
 * Shows the first screen of account cancellation, titled with the cancellation string. The back
 * icon closes it, and the cancel button opens UnSubCodeActivity, where the SMS code is requested
 * and checked. Both clicks pass through a shared one second throttle.
 */
package org.wx.share.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;

import org.wx.share.R;
import org.wx.share.ui.SuperBaseActivity;

public class UnSubscribeActivity extends SuperBaseActivity {
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.btn_zhuxiao)
    Button btnZhuXiao;

    private Context mContext;
    private static final int DB_CLICK_TIME = 1000; // 连续点击按钮的限制时间
    private long dbclickTime = 0; // 按钮连续点击

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_subscribe);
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
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_zhuxiao})
    public void onClick(View v) {
        // A click within 1000 ms of the last accepted one on either view is ignored; for example,
        // a click 999 ms after the last accepted one is dropped.
        if (System.currentTimeMillis() - dbclickTime <= DB_CLICK_TIME) {
            return;
        }
        dbclickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.btn_zhuxiao:
                // The cancellation only happens on the code screen; this screen stays on the back
                // stack beneath it.
                startActivity(new Intent(mContext, UnSubCodeActivity.class));
                break;
        }
    }
}
