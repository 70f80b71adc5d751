/*
 * Shows the connection guide screen. onCreate sets the layout, binds views with ButterKnife, then
 * calls init, which sets the bar title and the status bar style. onViewClicked either closes the
 * screen or passes a fixed address string to PackageUtil.copyToShearPlate.
 */
package org.wx.share.ui.connect;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;

import org.wx.share.R;
import org.wx.share.ui.BaseActivity;
import org.wx.share.utils.PackageUtil;

/**
 * 连接教程
 */
public class ConnectHelpActivity extends BaseActivity {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_help);
        // Must come after setContentView and before init, since init writes to tvBarTitle, which
        // is null until bound.
        ButterKnife.bind(this);
        init();
    }

    private void init(){
        tvBarTitle.setText(R.string.lianjiezhinan);
        ImmersionBar.with(this)
                .statusBarColor(R.color.theme)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init();
    }
    /**
     * Only the two ids listed here are routed to this method, so the switch needs no default
     * branch.
     */
    @OnClick({R.id.iv_bar_back, R.id.tv_copy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.tv_copy:
                PackageUtil.copyToShearPlate(this,"https://www.sharehost.example");
                break;
        }
    }
}
