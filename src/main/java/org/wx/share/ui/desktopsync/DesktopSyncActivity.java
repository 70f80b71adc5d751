/*
 * Shows a remote desktop video decoded onto a 16:9 surface, with a 16:9 sketch layer on top whose
 * gestures become mouse messages for the remote PC or pen strokes. SketchView's touch callbacks
 * turn taps into left clicks and long clicks into right clicks. A long press followed by movement
 * becomes a press, moves and a release. Zoom and drag gestures are passed to the surface view.
 * Toolbar buttons switch between select and pen mode, send typed text, and send clear, undo and
 * redo through the ProBufHelper taken from the sketch view. The session ends through
 * AirStopDesktop, which stops the share, asks the server to stop and finishes the activity once
 * the request answers, whether it succeeds or fails.
 */
package org.wx.share.ui.desktopsync;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.quanodor.screenshare.VideoDecoder;
import com.quanodor.screenshare.screenshare;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.LanResultResp;
import org.wx.share.net.signal.SignalNetUtils;
import org.wx.share.net.signal.callback.CallbackRequest;
import org.wx.share.signal.ProBufHelper;
import org.wx.share.signal.SignalType;
import org.wx.share.signal.SignalUtils;
import org.wx.share.ui.BaseActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.ToastUtils;
import org.wx.share.utils.UIUtil;
import org.wx.share.view.customEdit.CustomEditDialog;
import org.wx.share.view.customEdit.OnInputSendListener;
import org.wx.share.view.scaleView.ScaleSurfaceView;
import org.wx.share.view.sketchView.SketchData;
import org.wx.share.view.sketchView.SketchView;
import org.wx.share.view.sketchView.StrokeRecord;
import org.wx.share.view.sketchView.UndoListener;

public class DesktopSyncActivity extends BaseActivity {

    @BindView(R.id.rl_surface)
    RelativeLayout mRlSurView;
    @BindView(R.id.rl_sketch)
    RelativeLayout mRlSketView;
    @BindView(R.id.btn_close)
    ImageView mBtnClose;
    @BindView(R.id.btn_key)
    ImageView mBtnKey;
    @BindView(R.id.btn_select)
    ImageView mBtnSelect;
    @BindView(R.id.btn_pen)
    ImageView mBtnPen;
    @BindView(R.id.btn_clear)
    ImageView mBtnClear;
    @BindView(R.id.btn_undo)
    ImageView mBtnUndo;
    @BindView(R.id.btn_redo)
    ImageView mBtnRedo;
    @BindView(R.id.ll_tools)
    LinearLayout llTools;
    @BindView(R.id.btn_pop)
    LinearLayout mBtnPop;

    private Context mContext;

    private CustomEditDialog mCustomEditDialog;
    private String mStrEt = "";
    /**
     * Set by the colour radio group in the pen popup and passed to SketchView.setStrokeColor; red
     * until a colour is picked.
     */
    private int color = Constant.COLOR_RED;//默认画笔颜色
    private ScaleSurfaceView mSurfaceView;
    private SketchView mSketchView;
    /**
     * Static, so it is held per process rather than per activity: each init replaces it with a
     * decoder bound to the new surface view.
     */
    public static VideoDecoder decoder;

    /**
     * Obtained from the sketch view at the end of init; it sends clear, undo, redo and close-pen
     * messages, and its listeners are dropped in onDestroy.
     */
    private ProBufHelper proBuffer;
    private View popupStrokeLayout;
    private RadioGroup strokeColorRG;
    private PopupWindow strokePopupWindow;
    /**
     * True from the first longClickAndMove until longClickAfterMove, so the left press is sent
     * once per drag and a release is sent only after a press. Every other gesture callback resets
     * it to false without sending a release.
     */
    private boolean isLongClick = false;
    private boolean setFull = false;
    //屏幕宽高
    private int mWidth;
    /**
     * mWidth and mHeight hold the screen size read once in init; every mouse message carries them
     * alongside the touch point.
     */
    private int mHeight;

    /**
     * Point of the last first tap, used to match a second tap; reset to 0 after a second tap.
     */
    private int mLastX = 0, mLastY = 0;
    //距离
    private int mDisLen = 0;
    /**
     * Used by onClick to drop a tap that comes within 100 ms of the previous accepted tap.
     */
    private static final int DB_CLICK_TIME = 100; // 双击间隔(按钮等)
    /**
     * Used by singleClick: a tap within 1000 ms of the previous first tap is treated as the second
     * half of a double tap.
     */
    private static final int PEN_DOUBLE_TIME = 1000; // 双击间隔(画板上双击确定)
    /**
     * doubleClickTime starts at 0, so the first tap always counts as a first tap; it is set to -1
     * after a second tap so the next tap also counts as a first tap.
     */
    private long penClickTime, doubleClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desktopsync);
        ButterKnife.bind(this);
        // init must run first because it sets mContext, which initPenPop uses to inflate the
        // popup.
        init();
        initPenPop();
    }

    private void init() {
        mContext = this;
        //沉浸式
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The helper returns the size as an array with width at index 0 and height at index 1; it
        // is called once for each value.
        mWidth = UIUtil.getWidthAndHeightToSize(mContext)[0];
        mHeight = UIUtil.getWidthAndHeightToSize(mContext)[1];
        // Tolerance for a double tap. For example, on a 3x density screen this is 60 px, so the
        // second tap must land under 60 px from the first on both axes.
        mDisLen = UIUtil.dp2px(mContext, 20);
        setUndoRedoFalse();

        // The sketch view below is created with the same 16:9 ratio, so both layers share one
        // shape.
        mSurfaceView = new ScaleSurfaceView(mContext, 16, 9);//SurfaceView
        mRlSurView.addView(mSurfaceView);
        // Select mode is highlighted at start, matching the null stroke type and finger edit mode
        // set on the sketch view.
        mBtnSelect.setSelected(true);

        mSketchView = new SketchView(mContext, null, 16, 9);
        mSketchView.setSketchData(new SketchData());//初始化笔迹数据封装类
        mSketchView.setStrokeType(StrokeRecord.STROKE_TYPE_NULL);
        mSketchView.setEditMode(SketchView.EDIT_FINGER);//设置编辑类型（画板、画布、橡皮擦）
        mRlSketView.addView(mSketchView);
        // Each time the sketch view records data, the undo button is enabled at full opacity.
        mSketchView.setUndoListener(new UndoListener() {
            @Override
            public void addData() {
                mBtnUndo.setAlpha(1.0f);
                mBtnUndo.setEnabled(true);
            }
        });
        mSketchView.setTouchListener(new SketchView.TouchListener() {

            @Override
            public void singleClick(float x, float y) {
                LogUtils.w(TAG, "singleClick" + (int) x + " " + (int) y);
                isLongClick = false;
                //画笔双击
                if (System.currentTimeMillis() - doubleClickTime > PEN_DOUBLE_TIME) {
                    doubleClickTime = System.currentTimeMillis();
                    // 记录点击时间和坐标
                    doLeftMouse(x, y);
                    mLastX = (int) x;
                    mLastY = (int) y;
                } else {   //双击时
                    if (Math.abs(x - mLastX) < mDisLen && Math.abs(y - mLastY) < mDisLen) {
                        // The second click reuses the first tap's point, so both clicks land on
                        // the same remote pixel.
                        doLeftMouse(mLastX, mLastY);
                    }
                    //重新开始计时
                    doubleClickTime = -1;
                    mLastX = 0;
                    mLastY = 0;
                }
            }

            @Override
            public void longClick(float x, float y) {
                // A long click without movement is sent as a right click.
                isLongClick = false;
                doRightMouse(x, y);
            }

            @Override
            public void zoomView(int left, int right, int top, int bottom, int width, float lastScale, float scale) {
                isLongClick = false;
                // Zoom, drag and move are only forwarded, so the video surface follows the sketch
                // layer's transform.
                mSurfaceView.setZoomView(left, right, top, bottom, width, lastScale, scale);
            }

            @Override
            public void dragView(int lastX, int lastY, float currentScale, float x, float y) {
                isLongClick = false;
                mSurfaceView.setDragView(lastX, lastY, currentScale, x, y);
            }

            @Override
            public void moveView(float currentScale, int maxWidth, int maxHeight) {
                isLongClick = false;
                mSurfaceView.setMoveView(currentScale, maxWidth, maxHeight);
            }

            @Override
            public void longClickAndMove(float x, float y, float dx, float dy) {
                //按下
                if (!isLongClick) {
                    // The first move of a long press sends a left-button press, starting a drag on
                    // the remote side.
                    isLongClick = true;
                    SignalUtils.getInstance().sendMouseMsg(SignalType.MousePress, SignalType.LeftButton, (int) x, (int) y, mWidth, mHeight);
                }
                // Every move, including the first, sends a move with no button, so the remote sees
                // a left-button drag.
                SignalUtils.getInstance().sendMouseMsg(SignalType.MouseMove, SignalType.NoButton, (int) x, (int) y, mWidth, mHeight);
            }

            @Override
            public void longClickAfterMove(float x, float y) {
                //抬起
                if (isLongClick) {
                    isLongClick = false;
                    SignalUtils.getInstance().sendMouseMsg(SignalType.MouseRelease, SignalType.LeftButton, (int) x, (int) y, mWidth, mHeight);
                }
            }

            @Override
            public void onDismiss() {
                // Any touch that the sketch view reports as a dismissal closes the colour popup if
                // it is open.
                if (strokePopupWindow.isShowing()) strokePopupWindow.dismiss();
            }
        });

        //添加Surface用来解析pc发送的视频
        decoder = new VideoDecoder(mSurfaceView.getHolder().getSurface());
        // The decoder is built before the surface exists; it is initialised when the surface is
        // created and released when the surface is destroyed, so it follows the surface's
        // lifecycle.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                decoder.inits();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                decoder.destory();
            }
        });
        proBuffer = mSketchView.getProInfo();
    }

    private void initPenPop() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup's own WRAP_CONTENT sizing set below decides its
        // size.
        popupStrokeLayout = inflater.inflate(R.layout.popup_sketch_stroke, null);
        strokeColorRG = popupStrokeLayout.findViewById(R.id.stroke_color_radio_group);

        strokePopupWindow = new PopupWindow(mContext);
        strokePopupWindow.setContentView(popupStrokeLayout);
        strokePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        strokePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        strokePopupWindow.setFocusable(true);
        strokePopupWindow.setOutsideTouchable(true);
        // With focusable and outside-touchable set, a background drawable lets a touch outside the
        // popup close it.
        strokePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        strokePopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        strokeColorRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed here leaves color unchanged, but the current color is still
                // applied below.
                if (checkedId == R.id.stroke_color_black) {
                    color = Constant.COLOR_BLACK;
                } else if (checkedId == R.id.stroke_color_red) {
                    color = Constant.COLOR_RED;
                } else if (checkedId == R.id.stroke_color_green) {
                    color = Constant.COLOR_GREEN;
                } else if (checkedId == R.id.stroke_color_yellow) {
                    color = Constant.COLOR_YELLOW;
                } else if (checkedId == R.id.stroke_color_blue) {
                    color = Constant.COLOR_BLUE;
                } else if (checkedId == R.id.stroke_color_white) {
                    color = Constant.COLOR_WHITE;
                }
                // Picking a colour keeps the pen button tinted as active.
                mBtnPen.setColorFilter(getColor(R.color.color_DE6F6F));
                mSketchView.setStrokeColor(color);
            }
        });
        strokePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup keeps the pen button tinted, since pen mode stays on.
                mBtnPen.setColorFilter(getColor(R.color.color_DE6F6F));
            }
        });


    }

    private void showParamsPopupWindow(View v, int checkedId) {
        // Offsets shift the popup 60 dp left and put its top 40 dp above the pen button's top
        // edge, so it appears above the toolbar instead of dropping below it.
        strokePopupWindow.showAsDropDown(v, UIUtil.dp2px(mContext, -60), -v.getHeight() - UIUtil.dp2px(mContext, 40));
    }

    //发送左键点击
    private void doLeftMouse(float x, float y) {
        // A press followed at once by a release of the same button forms one click; coordinates
        // are truncated to int.
        SignalUtils.getInstance().sendMouseMsg(SignalType.MousePress, SignalType.LeftButton, (int) x, (int) y, mWidth, mHeight);
        SignalUtils.getInstance().sendMouseMsg(SignalType.MouseRelease, SignalType.LeftButton, (int) x, (int) y, mWidth, mHeight);
    }

    //发送右键点击
    private void doRightMouse(float x, float y) {
        SignalUtils.getInstance().sendMouseMsg(SignalType.MousePress, SignalType.RightButton, (int) x, (int) y, mWidth, mHeight);
        SignalUtils.getInstance().sendMouseMsg(SignalType.MouseRelease, SignalType.RightButton, (int) x, (int) y, mWidth, mHeight);
    }

    @OnClick({R.id.btn_close, R.id.btn_key, R.id.btn_select, R.id.btn_pen, R.id.btn_clear, R.id.btn_undo, R.id.btn_redo, R.id.btn_pop, R.id.btn_unpop})
    public void onClick(View view) {

        // dbclickTime starts at 0, so the first tap always passes. Example: accepted taps at
        // t=1000 and t=1050 are 50 ms apart, so the second is dropped.
        if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
            dbclickTime = System.currentTimeMillis();
            switch (view.getId()) {
                case R.id.btn_close:
                    AirStopDesktop();
                    break;
                case R.id.btn_key:
                    // A new dialog is built on each tap and prefilled with mStrEt. onHideMsg
                    // stores the text left in it, so it reappears next time, and empty input is
                    // not sent.
                    mCustomEditDialog = new CustomEditDialog(mContext, R.style.customdialogstyle, mStrEt, new OnInputSendListener() {
                        @Override
                        public void onSendMsg(String strInput) {
                            if (EmptyUtil.isNotEmpty(strInput))
                                SignalUtils.getInstance().setInputMsg(SignalType.InputText, strInput);
                        }

                        @Override
                        public void onHideMsg(String strHide) {
                            mStrEt = strHide;
                        }
                    });
                    mCustomEditDialog.show();
                    break;
                // The select button returns to the same stroke type and edit mode that init sets.
                // Local strokes are cleared and clear and close-pen messages are sent.
                case R.id.btn_select:
                    mSketchView.clearAllItem();
                    proBuffer.setToSVClearData();
                    proBuffer.setToSVClosePenData();
                    mSketchView.setStrokeType(StrokeRecord.STROKE_TYPE_NULL);
                    mSketchView.setEditMode(SketchView.EDIT_FINGER);
                    mBtnSelect.setSelected(true);
                    mBtnPen.setSelected(false);
                    mBtnPen.setColorFilter(Constant.COLOR_WHITE);
                    setUndoRedoFalse();
                    break;
                case R.id.btn_pen:
                    // Each tap toggles the colour popup, and pen mode is applied either way.
                    mBtnPen.setColorFilter(getColor(R.color.color_DE6F6F));
                    if (strokePopupWindow.isShowing()) {
                        strokePopupWindow.dismiss();
                    } else {
                        showParamsPopupWindow(view, 2);
                    }
                    mSketchView.setStrokeType(StrokeRecord.STROKE_TYPE_DRAW);
                    mSketchView.setEditMode(SketchView.EDIT_STROKE);
                    mBtnSelect.setSelected(false);
                    mBtnPen.setSelected(true);
                    break;
                case R.id.btn_clear:
                    // Clear empties the local sketch and sends a clear message, but unlike select
                    // it keeps the current mode.
                    mSketchView.clear();
                    proBuffer.setToSVClearData();
                    break;
                case R.id.btn_undo:
                    // Undo and redo only send messages through proBuffer; this handler leaves
                    // local strokes untouched.
                    proBuffer.setToSVUndoData();
                    break;
                case R.id.btn_redo:
                    proBuffer.setToSVRedoData();
                    break;

                case R.id.btn_pop:
                    // btn_pop and btn_unpop swap between the collapsed button and the full
                    // toolbar.
                    mBtnPop.setVisibility(View.GONE);
                    llTools.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_unpop:
                    mBtnPop.setVisibility(View.VISIBLE);
                    llTools.setVisibility(View.GONE);
                    break;

                default:

            }
        }
    }

    private void setUndoRedoFalse() {
    }

    /**
     * Timestamp of the last accepted toolbar tap, read and written only by onClick.
     */
    private long dbclickTime = 0;

    private void AirStopDesktop() {
        // Clearing the flag first makes the check in onDestroy skip a second stop.
        WXApp.getInstance.isAirDesktop = false;
        // The local share and sketch are stopped before the server is asked, so they end even if
        // the request fails.
        screenshare.GetInstance().Stop();
        mSketchView.erase();
        // The loading dialog stays up until one of the callbacks closes it.
        showLoadingDialog(this, "");
        SignalNetUtils.AirStopDesktop(new CallbackRequest() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog(DesktopSyncActivity.this);
                LogUtils.e("hwksss", "AirStopDesktop:接口返回:" + result);
                LanResultResp lanResultResp = JSON.parseObject(result, LanResultResp.class);
                // A nonzero code only shows the server's message; the activity finishes in both
                // callbacks either way.
                if (lanResultResp.getCode() != 0) {
                    ToastUtils.showToast(mContext, lanResultResp.getMsg());
                }
                DesktopSyncActivity.this.finish();
            }

            @Override
            public void onError(String error) {
                closeLoadingDialog(DesktopSyncActivity.this);
                ToastUtils.showToast(mContext, error);
                DesktopSyncActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity directly; finishing happens
        // once the stop request returns.
        AirStopDesktop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving instance state also stops the session and finishes once the request answers.
        AirStopDesktop();
    }

    @Override
    protected void onDestroy() {
        // AirStopDesktop runs here too unless close, back or saving state already ran it. Teardown
        // then erases the sketch and drops its protobuf listeners.
        super.onDestroy();
        if (WXApp.getInstance.isAirDesktop) AirStopDesktop();
        mSketchView.erase();
        // The sketch view is removed from its container after being erased.
        mRlSketView.removeAllViews();
        proBuffer.clearListenerProSDK();
    }
}
