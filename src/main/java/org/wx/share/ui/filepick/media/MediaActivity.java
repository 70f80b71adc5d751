/*
 * Shows the device's video and audio files in two tabs once storage permission is granted, and a
 * banner for any media share held in the shared WXApp state. onCreate binds views, styles the
 * status bar and asks for permission. A grant builds the tabbed ViewPager, and a denial shows the
 * empty text instead. onResume reads WXApp.getInstance.isShareMedia and the media server's
 * FileItem to show or hide the banner. Tapping the banner asks the receiver for its playback
 * status and opens MediaPlayActivity. The stop button confirms, sends MediaStop and tears the
 * server down, and all three bound clicks pass through a one-second debounce in onClick.
 */
package org.wx.share.ui.filepick.media;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.LanResultResp;
import org.wx.share.bean.MediaResp;
import org.wx.share.net.signal.SignalNetUtils;
import org.wx.share.net.signal.callback.CallbackRequest;
import org.wx.share.signal.SignalType;
import org.wx.share.signal.SignalUtils;
import org.wx.share.ui.BaseActivity;
import org.wx.share.ui.filepick.FileItem;
import org.wx.share.utils.Constant;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.ToastUtils;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 媒体文件共享：视频、音频
 **/
public class MediaActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code handed to EasyPermissions; the permission callbacks receive it back but only
     * log it.
     */
    private static final int REQUEST_PERMISSIONS = 2;
    /**
     * Both permissions must be held: EasyPermissions.hasPermissions returns true only when every
     * entry is granted.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public Context mContext;
    public boolean isPermission = false;
    /**
     * Mirrors the banner: set true in onResume when a share is active, and cleared by both stop
     * paths.
     */
    public boolean isShareing = false;
    /**
     * Share type read in onResume: 1 selects the video texts and icon, and any other value selects
     * audio. doStopShare and getAirMediaStatus reuse it for the prompt text and the MEDIA_TYPE
     * extra.
     */
    public int mType;

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.rl_bar)
    RelativeLayout rlBar;
    @BindView(R.id.tl)
    TabLayout tl;
    @BindView(R.id.vp)
    ViewPager vp;
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.tv_playing)
    TextView tvPlaying;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.tv_shaing)
    TextView tvShaing;
    @BindView(R.id.rl_playing)
    RelativeLayout rlPlaying;
    @BindView(R.id.rl_stopshare)
    RelativeLayout rlStopPlay;

    private VpAdapter vpAdapter;
    //标题
    private String[] titles;
    //fragment集合
    private List<Fragment> fragmentList = new ArrayList<>();
    //上次点击的时间
    private long dbclickTime = 0;
    private static final int DB_CLICK_TIME = 1000;  //点击间隔时间定为1秒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        // Must run before init, which writes to tvBarTitle; the binding fills every @BindView
        // field and wires the @OnClick views.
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
        tvBarTitle.setText(getString(R.string.yinshipingongxiang));
        // Either builds the tabs at once or waits for the EasyPermissions callbacks to decide.
        requestPermission();
    }

    private void initView() {
        // Title order must match fragment order: index 0 is video, index 1 is audio.
        titles = new String[2];
        titles[0] = getString(R.string.shipin);
        titles[1] = getString(R.string.yinpin);
        fragmentList.add(new VideoFragment());
        fragmentList.add(new AudioFragment());
        vpAdapter = new VpAdapter(getSupportFragmentManager(), fragmentList, titles);
        vp.setAdapter(vpAdapter);
        // Creates one tab per adapter page and keeps tab selection and page swipes in step.
        tl.setupWithViewPager(vp);
    }

    private void requestPermission() {
        if (EasyPermissions.hasPermissions(MediaActivity.this, PERMISSIONS_STORAGE)) {
            isPermission = true;
            initView();
        } else {
            EasyPermissions.requestPermissions(MediaActivity.this,
                    getString(R.string.no_storage_premission), REQUEST_PERMISSIONS, PERMISSIONS_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which calls back onPermissionsGranted and/or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LogUtils.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // A partial grant is followed by onPermissionsDenied, which shows the empty view instead.
        if (!EasyPermissions.hasPermissions(MediaActivity.this, PERMISSIONS_STORAGE)) {
            return;
        }
        isPermission = true;
        initView();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtils.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        isPermission = false;
        //权限被永久拒绝时，引导用户去设置界面
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
        // The empty text is shown whether or not the dialog was offered, since the tabs are never
        // built on this path.
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a share started or stopped while another screen was in front
        // is reflected when the user returns.
        if (WXApp.getInstance.isShareMedia) {
            rlPlaying.setVisibility(View.VISIBLE);
            isShareing = true;
            FileItem fileInfo = WXApp.getInstance.mMediaServer.getFileInfo();
            tvPlaying.setText(fileInfo.getName());
            Drawable drawable;
            // The stored size is narrowed to int; for example, a value of 2 fails the test below
            // and gets the audio text and the share_a icon.
            mType = (int) fileInfo.getFileSize();//type保存到fileSize参数
            if (mType == 1) {
                tvShaing.setText(getString(R.string.shipingongxianging));
                drawable = getResources().getDrawable(R.drawable.share_v);
            } else {
                tvShaing.setText(getString(R.string.yinpingongxianging));
                drawable = getResources().getDrawable(R.drawable.share_a);
            }
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvShaing.setCompoundDrawables(drawable, null, null, null);
        } else {
            rlPlaying.setVisibility(View.GONE);
        }
    }

    /**
     * 反射 去改变indicator的长度
     */
    public void setIndicatorWidth(final TabLayout tabLayout, final int margin) {
        // Posting defers the work until after the pending layout pass, so getWidth on each tab
        // text can return a real width.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的slidingTabIndicator属性
                    Field mTabStripField = tabLayout.getClass().getDeclaredField("slidingTabIndicator");
                    mTabStripField.setAccessible(true);

                    LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(tabLayout);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的textView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        //字多宽线就多宽，所以测量mTextView的宽度
                        int width = 0;
                        width = mTextView.getWidth();
                        // Width is 0 when the text has not been laid out yet; measure(0, 0) passes
                        // UNSPECIFIED specs, giving the text's natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距为margin
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // The tab is shrunk to its text width plus a margin on each side; for
                        // example, text 60px wide with margin 20 takes up 100px of the strip.
                        params.width = width;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: the result code must be 5561, and MEDIA_CLOSE must be 1. A
        // missing extra reads as the default 0 and does nothing.
        if (resultCode == 5561 && data.getIntExtra(Constant.MEDIA_CLOSE, 0) == 1) {
            doMediaStopFromPC();
        }
    }

    private void doStopShare() {
        // The prompt text follows mType: 1 asks about stopping video, and any other value asks
        // about audio.
        String msg = mType == 1 ? getString(R.string.iscloseshareingvideo) : getString(R.string.iscloseshareingaudio);
        showCustomPop(mContext, getString(R.string.yinshipingongxiang),
                msg, new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The share is only torn down after the user confirms in the popup.
                        doStopMediaShare();
                    }
                });
    }

    private void doStopMediaShare() {
        // Clearing the global flag means a later onResume hides the banner even if the server
        // teardown below throws.
        WXApp.getInstance.isShareMedia = false;
        // Tells the receiver to stop playing this URL; doMediaStopFromPC does the same teardown
        // without sending this signal.
        SignalUtils.getInstance().setMediaStop(SignalType.MediaStop, Constant.MediaPlayUrl);
        try {
            if (WXApp.getInstance.mMediaServer != null) {
                WXApp.getInstance.mMediaServer.clearStream();
                WXApp.getInstance.mMediaServer.closeAllConnections();
                // Dropping the server reference is what getAirMediaStatus checks before opening
                // the player.
                WXApp.getInstance.mMediaServer = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        isShareing = false;
        rlPlaying.setVisibility(View.GONE);
    }

    @Override
    public void doMediaStopFromPC() {
        WXApp.getInstance.isShareMedia = false;
        try {
            if (WXApp.getInstance.mMediaServer != null) {
                WXApp.getInstance.mMediaServer.clearStream();
                WXApp.getInstance.mMediaServer.closeAllConnections();
                WXApp.getInstance.mMediaServer = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        isShareing = false;
        rlPlaying.setVisibility(View.GONE);
    }

    @OnClick({R.id.iv_bar_back, R.id.rl_playing, R.id.rl_stopshare})
    public void onClick(View v) {
        // Clicks within 1000 ms of the last accepted one are ignored and do not move the window;
        // for example, with an accept at 5000, a click at 5800 is dropped and one at 6001 runs.
        if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.iv_bar_back:
                    finish();
                    break;
                case R.id.rl_playing:
                    getAirMediaStatus();
                    break;
                case R.id.rl_stopshare:
                    doStopShare();
                    break;
            }
        }
    }

    /**
     * 获取接收端AirMedia播放状态
     */
    private void getAirMediaStatus() {
        // The dialog is closed in both onSuccess and onError.
        showLoadingDialog(MediaActivity.this, getString(R.string.qingqiuzhong));
        SignalNetUtils.AirMediaStatus(Constant.MediaPlayUrl, new CallbackRequest() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("hwksss", "getAirMediaStatus:接口返回:" + response);
                closeLoadingDialog(MediaActivity.this);
                // Parsed first as the generic response for its code; the same JSON is parsed again
                // as MediaResp only when the code is 0.
                LanResultResp baseResp = JSON.parseObject(response, LanResultResp.class);
                if (baseResp.getCode() == 0) {
                    MediaResp mediaResp = JSON.parseObject(response, MediaResp.class);
                    // Both stop paths set mMediaServer to null; a share stopped before this answer
                    // leaves no player to open.
                    if (WXApp.getInstance.mMediaServer == null) {
                        return;
                    }
                    Intent intent = new Intent(mContext, MediaPlayActivity.class);
                    FileItem fileInfo = WXApp.getInstance.mMediaServer.getFileInfo();
                    // Passes the receiver's reported playtime and button value to the player,
                    // along with the shared file's details.
                    intent.putExtra(Constant.MEDIA_START, mediaResp.getData().getPlaytime());
                    intent.putExtra(Constant.MEDIA_BTN, mediaResp.getData().getButton());
                    intent.putExtra(Constant.MEDIA_FROM, 3);//3：来自共享
                    intent.putExtra(Constant.MEDIA_PATH, fileInfo.getPath());
                    intent.putExtra(Constant.MEDIA_NAME, fileInfo.getName());
                    intent.putExtra(Constant.MEDIA_LEN, fileInfo.getTimelen());
                    intent.putExtra(Constant.MEDIA_TYPE, mType);
                    startActivity(intent);
                } else {
                    // A non-zero code shows the receiver's message in a one-button popup, and no
                    // player is opened.
                    showCustomPopSingleButton(mContext, getString(R.string.yinshipingongxiang),
                            baseResp.getMsg(), getString(R.string.wozhidaole));
                }
            }

            @Override
            public void onError(String errorMsg) {
                closeLoadingDialog(MediaActivity.this);
                // The error text from the request callback is shown as a toast.
                ToastUtils.showToast(mContext, errorMsg);
            }
        });
    }
}
