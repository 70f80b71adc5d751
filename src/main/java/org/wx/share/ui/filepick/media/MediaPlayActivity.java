/*
 * Drives playback of one local audio or video file on a PC, where this screen only sends control
 * signals and mirrors the state that comes back. init reads the intent, then either reuses the
 * media server held in WXApp or replaces it with one on port 8080 for this file. It then sends a
 * resume or play signal, or restores a play state handed over by the intent. Taps in onClick go
 * through doPlay, checkAirMedia and doChange, or send volume and stop signals directly. PC
 * progress reports enter doMediaPlayProgress and drive setMeidaStatus, which moves the seek bar
 * and resyncs the play button, while a drag on the bar sends a progress signal and mutes those
 * reports until the PC catches up.
 */
package org.wx.share.ui.filepick.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.io.IOException;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.LanResultResp;
import org.wx.share.net.signal.SignalNetUtils;
import org.wx.share.net.signal.callback.CallbackRequest;
import org.wx.share.signal.SignalType;
import org.wx.share.signal.SignalUtils;
import org.wx.share.ui.BaseActivity;
import org.wx.share.ui.filepick.FileItem;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.ToastUtils;
import org.wx.share.utils.Utils;
import org.wx.share.view.CustomToast;
import org.wx.share.view.ShadowViewRelativeLayout;

//播放界面
public class MediaPlayActivity extends BaseActivity {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_filename)
    TextView tvFilename;
    @BindView(R.id.seekbar_play)
    SeekBar seekbarPlay;
    @BindView(R.id.tv_start)
    TextView tvStart;
    @BindView(R.id.tv_end)
    TextView tvEnd;
    @BindView(R.id.tv_seek)
    TextView tvSeek;
    @BindView(R.id.rl_vol_min)
    ImageView rlVolMin;
    @BindView(R.id.rl_play)
    ImageView rlPlay;
    @BindView(R.id.rl_vol_add)
    ImageView rlVolAdd;
    @BindView(R.id.rl_stopplay)
    TextView rlStopplay;
    @BindView(R.id.rl_icon)
    ShadowViewRelativeLayout rlIcon;
    @BindView(R.id.tv_shuoming)
    TextView tvShuoming;

    private Context mContext;//上下文对象

    //传入参数
    private String strName;
    /**
     * Length text from the intent: tvEnd shows it as it is, and it is parsed into lTotalTime.
     */
    private String strLen;
    private int iType;
    /**
     * When this is 1 and the intent passed no PC state, a pause signal follows the play signal
     * 1500 ms later.
     */
    private int iPause;

    /**
     * Local play state: true shows the pause image on rlPlay, false shows the play image.
     */
    private boolean isPlaying = false;
    private int mClick = 0;//3时沿用已启动的媒体服务

    private String mFilePath;
    /**
     * File.length gives 0 for a missing file, and then a drag on the seek bar sends nothing.
     */
    private long mFileLen;

    /**
     * Total duration in seconds; the seek bar maximum is this times iMod.
     */
    private long lTotalTime = 0L;

    private FileItem oldItem;
    /**
     * Path the existing server was serving before this screen opened; if it equals mFilePath, init
     * sends resume instead of play.
     */
    private String oldUrl;

    /**
     * Copied from Constant.MediaPlayUrl in init and sent with every signal.
     */
    private String mPlayUrl = "";

    /**
     * True from the end of a drag until the PC reports a position at or past lSeekPro; while it is
     * true, progress reports are dropped.
     */
    private boolean isSeek = false;

    private long lSeekPro = 0L;

    /**
     * Seek bar position in whole seconds; progress / iMod truncates, so 1237 gives 123.
     */
    private long lprogress;

    /**
     * Seek bar steps per second, so the bar moves in tenths of a second.
     */
    private int iMod = 10;

    /**
     * iPCBtn and iPCStart come from the intent; if either is above 0, init shows that state
     * instead of sending a signal.
     */
    private int iPCBtn;

    private int iPCStart;

    /**
     * Last button state reported; while it is PC_Stop, the seek bar is held at its end.
     */
    private int iBtnStatus;

    /**
     * Starts at -1 so that the first report is never treated as a repeat.
     */
    private int iLastSecond = -1;

    private int iPlayProgress = 0;

    /**
     * inum counts repeats of the same second, from 0 to 9, and each repeat adds a tenth to the
     * bar; inchange counts reports since the last resync or local action.
     */
    private int inum = 0;
    private int inchange = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_play);

        // Must run before init, which writes to the bound views.
        ButterKnife.bind(this);

        init();

        initListener();
    }

    private void init() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.theme)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init();

        mContext = this;

        strName = getIntent().getStringExtra(Constant.MEDIA_NAME);
        strLen = getIntent().getStringExtra(Constant.MEDIA_LEN);
        iType = getIntent().getIntExtra(Constant.MEDIA_TYPE, 2);//2音频，其余视频
        iPause = getIntent().getIntExtra(Constant.MEDIA_PAUSE, 0);
        mClick = getIntent().getIntExtra(Constant.MEDIA_FROM, 0);

        lTotalTime = Utils.formatTIme2Second(strLen);

        // The cast applies to lTotalTime before the multiply, so a 185 second file gives a maximum
        // of 1850.
        seekbarPlay.setMax((int) lTotalTime * iMod);

        mPlayUrl = Constant.MediaPlayUrl;

        rlIcon.setEnabled(false);

        if (iType == 2) {
            tvBarTitle.setText(getString(R.string.yinpingongxiang));
            ivIcon.setImageResource(R.drawable.play_audio);
            tvShuoming.setText("温馨提示：音频共享过程中请勿退出示例投屏");
        } else {
            tvBarTitle.setText(getString(R.string.shipingongxiang));
            ivIcon.setImageResource(R.drawable.play_video);
            tvShuoming.setText("温馨提示：视频共享过程中请勿退出示例投屏");
        }

        iPCStart = getIntent().getIntExtra(Constant.MEDIA_START, 0);
        iPCBtn = getIntent().getIntExtra(Constant.MEDIA_BTN, 0);

        try {
            // Read before the server is replaced, because the old path decides between resume and
            // play below.
            if (WXApp.getInstance.mMediaServer != null) {
                oldItem = WXApp.getInstance.mMediaServer.getFileInfo();
                oldUrl = oldItem.getPath();
            }

            mFilePath = getIntent().getStringExtra(Constant.MEDIA_PATH);

            File f = new File(mFilePath);

            mFileLen = f.length();

            // When mClick is 3, the running server is kept as it is; any other value closes the
            // old server and starts a new one for this file.
            if (mClick != 3) {
                if (WXApp.getInstance.mMediaServer != null) {
                    WXApp.getInstance.mMediaServer.clearStream();
                    WXApp.getInstance.mMediaServer.closeAllConnections();
                    WXApp.getInstance.mMediaServer = null;
                }

                WXApp.getInstance.mMediaServer = new MediaServer(8080);
                WXApp.getInstance.mMediaServer.setParam(mFilePath, strName, strLen, iType);
                WXApp.getInstance.mMediaServer.start(30000, true);
            }

            // The pause image is shown at once, before the PC confirms anything.
            isPlaying = true;
            rlPlay.setImageResource(R.drawable.bg_media_pause_btn);
            // A state handed over by the intent is restored without sending any signal.
            if (iPCStart > 0 || iPCBtn > 0) {
                setMeidaStatus(iPCStart, iPCBtn);
            } else {
                if (EmptyUtil.isNotEmpty(oldUrl) && oldUrl.equals(mFilePath)) {
                    SignalUtils.getInstance().setMediaResume(SignalType.MediaResume, mPlayUrl);
                } else {
                    SignalUtils.getInstance().setMediaPlay(SignalType.MediaPlay, mPlayUrl);
                }

                if (iPause == 1) {
                    // init runs from onCreate on the main thread, so this runnable runs there
                    // after 1500 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isPlaying = false;
                            rlPlay.setImageResource(R.drawable.bg_media_play_btn);
                            inchange = 0;
                            SignalUtils.getInstance().setMediaPause(SignalType.MediaPause, mPlayUrl);
                        }
                    }, 1500);
                }
            }
        } catch (IOException e) {
            // Any IOException from reading or starting the server ends up here, and the file name
            // and length below are still set.
            e.printStackTrace();
            CustomToast.showToast(mContext, "播放失败，请退出重试" + e.getMessage());
        }

        tvFilename.setText(strName);
        tvEnd.setText(strLen);
    }

    private void initListener() {
        // Only recolors the stop button while it is pressed; returning false lets the click still
        // reach onClick.
        rlStopplay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        rlStopplay.setTextColor(getResources().getColor(R.color.white));
                        rlStopplay.setBackgroundResource(R.drawable.stopplay_press);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        rlStopplay.setBackgroundResource(R.drawable.stopplay_normal);
                        rlStopplay.setTextColor(getResources().getColor(R.color.black));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        seekbarPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With PC_Stop the bar is pinned to the end and every change is ignored.
                if (SignalType.PC_Stop == iBtnStatus) {
                    seekbarPlay.setProgress((int) lTotalTime * iMod);
                    return;
                }
                lprogress = progress / iMod;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (SignalType.PC_Stop == iBtnStatus) {
                    return;
                }
                //进度修改
                if (mFileLen > 0) {
                    lSeekPro = lprogress;
                    String strTime = Utils.formatSecond2TIme(lprogress);
                    tvStart.setText(strTime);

                    iLastSecond = (int) lprogress;

                    // From here on, doMediaPlayProgress drops reports and tvSeek stays visible
                    // until the PC reaches the dragged position.
                    isSeek = true;
                    tvSeek.setVisibility(View.VISIBLE);

                    // 5 通知PC移动进度
                    SignalUtils.getInstance().setMediaDragProgress(SignalType.Mediaprogress, mPlayUrl, lprogress, lTotalTime);
                }
            }
        });
    }


    /**
     * Pausing takes effect at once, but resuming waits for the server answer in checkAirMedia, so
     * isPlaying turns true only on code 0.
     */
    private void doPlay() {
        //判断是否在播放
        if (!isPlaying) {//未在播放，则开始播放
            inchange = 0;

            checkAirMedia();
        } else {
            isPlaying = false;
            rlPlay.setImageResource(R.drawable.bg_media_play_btn);
            inchange = 0;

            // 1 暂停
            SignalUtils.getInstance().setMediaPause(SignalType.MediaPause, mPlayUrl);
        }
    }

    /**
     * Called only from checkAirMedia after a code 0 answer.
     */
    private void doChange() {
        isPlaying = true;
        rlPlay.setImageResource(R.drawable.bg_media_pause_btn);

        inchange = 0;

        //0 继续播放
        SignalUtils.getInstance().setMediaPlay(SignalType.MediaPlay, mPlayUrl);
    }

    private void setScale(View v) {
    }

    private void checkAirMedia() {
        // The loading dialog stays up until one of the two callbacks closes it.
        showLoadingDialog(this, getString(R.string.qingqiuzhong));

        SignalNetUtils.AirMediaMax(Constant.MediaPlayUrl, new CallbackRequest() {
            @Override
            public void onSuccess(String bean) {
                String strShareName = "";
                if (iType == 2) {
                    strShareName = getString(R.string.yinpingongxiang);
                } else {
                    strShareName = getString(R.string.shipingongxiang);
                }
                LogUtils.e("hwksss", "checkAirVideo:接口返回:" + bean);
                closeLoadingDialog(MediaPlayActivity.this);

                // Code 0 allows play and -1005 only shows a toast. -1004 and -1006 show the same
                // limit text with different button strings. Any other code shows the server
                // message, or the limit text when that message contains the English phrase tested
                // below.
                final LanResultResp lanResultResp = JSON.parseObject(bean, LanResultResp.class);
                if (lanResultResp.getCode() == 0) {
                    doChange();

                } else if (lanResultResp.getCode() == -1005) {

                    ToastUtils.showToast(mContext, getString(R.string.qitayonghuquanpingbofang));
                } else if (lanResultResp.getCode() == -1004) {
                    showCustomPopSingleButton(mContext, strShareName, getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));

                } else if (lanResultResp.getCode() == -1006) {
                    showCustomPopSingleButton(mContext, strShareName, getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.wozhidaole));
                } else {
                    if (lanResultResp.getMsg().contains("The number of screen")) {
                        showCustomPopSingleButton(mContext, strShareName, getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));

                    } else {
                        showCustomPopSingleButton(mContext, strShareName, lanResultResp.getMsg(), getString(R.string.zhidaole));
                    }
                }
            }

            @Override
            public void onError(String msg) {
                closeLoadingDialog(MediaPlayActivity.this);
                ToastUtils.showToast(mContext, msg);
            }
        });
    }

    private void doStopPlay() {
        // Returns result 5561 with MEDIA_CLOSE set to 1 to the caller; the back button uses the
        // same code with 0.
        Intent intentStop = new Intent();
        intentStop.putExtra(Constant.MEDIA_CLOSE, 1);
        setResult(5561, intentStop);

        // Clears the share flag, closes the server on 8080 and finishes, as a stop from the PC does.
        doMediaStopFromPC();
    }

    private long dbclickTime = 0L;
    private static final int DB_CLICK_TIME = 1000;

    @OnClick({R.id.iv_bar_back, R.id.rl_vol_min, R.id.rl_play, R.id.rl_vol_add, R.id.rl_stopplay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                // Back only finishes the screen with MEDIA_CLOSE 0; it sends no stop signal and
                // leaves mMediaServer and isShareMedia unchanged.
                Intent i = new Intent();
                i.putExtra(Constant.MEDIA_CLOSE, 0);
                setResult(5561, i);

                finish();
                break;
            case R.id.rl_vol_min:
                setScale(rlVolMin);
                //3 降低音量
                SignalUtils.getInstance().setMediaVolSub(SignalType.MediaVolsub, mPlayUrl);

                break;
            case R.id.rl_play:
                setScale(rlPlay);

                doPlay();

                break;
            case R.id.rl_vol_add:
                setScale(rlVolAdd);
                //4 增大音量
                SignalUtils.getInstance().setMediaVolAdd(SignalType.MediaVoladd, mPlayUrl);

                break;
            case R.id.rl_stopplay:
                // 2 停止播放
                SignalUtils.getInstance().setMediaStop(SignalType.MediaStop, mPlayUrl);
                // The stop signal goes out before the server is closed.
                doStopPlay();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void doMediaPlayProgress(final int iStart, final int iBtn) {
        if (isSeek) {
            if (iStart >= lSeekPro) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSeek = false;
                        lSeekPro = lTotalTime;
                        tvSeek.setVisibility(View.GONE);
                    }
                }, 800);
            }
            return;
        }

        // Other reports are moved to the main thread, because setMeidaStatus writes to views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMeidaStatus(iStart, iBtn);
            }
        });
    }

    private void setMeidaStatus(int iStart, int iBtn) {
        // 同一秒内重复上报时按0.1秒递增，使进度条平滑
        if (iLastSecond == iStart) {
            inum = inum + 1;
            if (inum > 9) {
                inum = 9;
            }
            double power = inum * 0.1;
            iPlayProgress = (int) ((iLastSecond + power) * iMod);
        } else {
            inum = 0;
            iLastSecond = iStart;
            iPlayProgress = iLastSecond * iMod;
        }
        seekbarPlay.setProgress(iPlayProgress);

        iLastSecond = iStart;
        String strTime = Utils.formatSecond2TIme(iStart);
        tvStart.setText(strTime);

        // At the end, or with PC_Stop, the play button is shown at once, without waiting for the
        // counter.
        if (iStart >= lTotalTime) {
            isPlaying = false;
            rlPlay.setImageResource(R.drawable.bg_media_play_btn);
        } else if (iBtn == SignalType.PC_Stop) {
            isPlaying = false;
            rlPlay.setImageResource(R.drawable.bg_media_play_btn);
        }

        // Stored for the seek bar listeners, which ignore drags while this is PC_Stop.
        iBtnStatus = iBtn;

        inchange = inchange + 1;
        // Every 9th report resyncs the button with the PC state: PC_Play is playing, PC_Pause and
        // PC_Stop are stopped. Local actions reset the counter, so a fresh tap is not undone by the
        // next report.
        if (inchange == 9) {
            inchange = 0;
            if (iBtn == SignalType.PC_Play) {
                isPlaying = true;
                rlPlay.setImageResource(R.drawable.bg_media_pause_btn);
            } else if (iBtn == SignalType.PC_Pause) {
                isPlaying = false;
                rlPlay.setImageResource(R.drawable.bg_media_play_btn);
            } else if (iBtn == SignalType.PC_Stop) {
                isPlaying = false;
                rlPlay.setImageResource(R.drawable.bg_media_play_btn);
            }
        }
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

        finish();
    }
}
