/*
 * Turns touch input on this screen into mouse signals sent through the SignalUtils singleton. The
 * MyMouseView pad gives relative moves, left clicks and right clicks, the wheel strip gives scroll
 * steps, and the two keys press and release buttons. Every mouse and wheel message carries the
 * screen width and height read in init, so init must run before any listener fires. Leaving by the
 * back icon, by saving instance state, or by destruction while the shared WXApp isAirMouse flag is
 * set calls AirStopMouse. AirStopMouse clears that flag, asks the receiver through SignalNetUtils
 * to end mouse mode, and finishes the activity once the reply or error arrives.
 */
package org.wx.share.ui.mouse;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.LanResultResp;
import org.wx.share.net.signal.SignalNetUtils;
import org.wx.share.net.signal.callback.CallbackRequest;
import org.wx.share.signal.SignalType;
import org.wx.share.signal.SignalUtils;
import org.wx.share.ui.BaseActivity;
import org.wx.share.utils.ToastUtils;
import org.wx.share.utils.UIUtil;
import org.wx.share.view.sketchView.MyMouseView;

//鼠标控制Activity
public class MouseActivity extends BaseActivity {

    /**
     * Set to this activity in init and used for size lookup, dp conversion and toasts, including
     * inside the network callbacks.
     */
    private Context mContext;
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.tv_leftm)
    TextView mBtnLeft;
    @BindView(R.id.tv_rightm)
    TextView mBtnRight;
    @BindView(R.id.mymouseview)
    MyMouseView mMouseView;
    @BindView(R.id.fl_wheel)
    FrameLayout mFlWheel;
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    private int iMoveX;
    private int iMoveY;
    /**
     * Start point of the current wheel drag. It is reset after each scroll step, so the next step
     * needs another full 50 dp, and it is cleared to null on ACTION_UP.
     */
    private PointF mPDown;
    /**
     * Screen size from UIUtil.getWidthAndHeightToSize, with index 0 as width and index 1 as
     * height, passed with every mouse and wheel message.
     */
    private int mWidth;
    private int mHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mouse);
        // Fills the @BindView fields and wires the @OnClick handler; this must come before init,
        // which dereferences those views.
        ButterKnife.bind(this);
        init();
    }


    private void init() {
        ImmersionBar.with(this).statusBarColor(R.color.theme).statusBarDarkFont(false).fitsSystemWindows(true).init();
        mContext = this;
        //初始化标题栏
        tvBarTitle.setText(R.string.yaokong);

        mWidth = UIUtil.getWidthAndHeightToSize(mContext)[0];
        mHeight = UIUtil.getWidthAndHeightToSize(mContext)[1];
        // A single tap becomes a full left click and a long press a full right click. Each move
        // reports the finger offset as a relative move, and a long press after a move sends
        // nothing.
        mMouseView.setTouchListener(new MyMouseView.TouchListener() {
            @Override
            public void singleClick(float x, float y) {
                doLeftMouse();
            }

            @Override
            public void longClick(float x, float y) {
                Log.w(TAG, "longClick" + (int) x + " " + (int) y);
                doRightMouse();
            }

            @Override
            public void mouseMove(float x, float y) {
                // The offset is sent first and then remembered; the int casts truncate toward
                // zero, so 3.9 sends 3 and -3.9 sends -3.
                doMoveMouse((int) x, (int) y);
                iMoveX = (int) x;
                iMoveY = (int) y;
            }

            @Override
            public void longClickAfterMove(float x, float y) {

            }
        });

        mFlWheel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Vertical drag is measured against mPDown, and each time it passes the 50 dp
                // threshold in either direction one wheel step is sent and the origin jumps to the
                // current point. Example: if dp2px returns 150, a 160 px drag down sends delta
                // -120 and a 160 px drag up sends +120. A steady 400 px drag down yields at most
                // two steps, because each step needs more than 150 px from the reset origin.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPDown = new PointF(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getX() - mPDown.x;
                        float y = event.getY() - mPDown.y;
                        if (y > UIUtil.dp2px(mContext, 50)) {
                            mPDown = new PointF(event.getX(), event.getY());
                            SignalUtils.getInstance().setMouseWheelMsg(SignalType.MouseWheel, SignalType.MiddleButton, 0, -120, mWidth, mHeight);
                        } else if (y < -UIUtil.dp2px(mContext, 50)) {
                            mPDown = new PointF(event.getX(), event.getY());
                            SignalUtils.getInstance().setMouseWheelMsg(SignalType.MouseWheel, SignalType.MiddleButton, 0, 120, mWidth, mHeight);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mPDown = null;
                        break;
                }
                // Returning false leaves the event unconsumed, so the frame's own touch handling
                // still sees it.
                return false;
            }
        });

        // The left key follows the finger: ACTION_DOWN sends a press and ACTION_UP a release, so
        // holding the key keeps the button down on the receiver, while MOVE only keeps the pressed
        // look. The mask strips the pointer-index bits that multi-touch actions carry.
        mBtnLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        mBtnLeft.setTextColor(getResources().getColor(R.color.white));
                        mBtnLeft.setBackgroundResource(R.drawable.mouse_press);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        mBtnLeft.setTextColor(getResources().getColor(R.color.white));
                        mBtnLeft.setBackgroundResource(R.drawable.mouse_press);
                        SignalUtils.getInstance().sendMouseMsg(SignalType.MousePress, SignalType.LeftButton, -1, -1, mWidth, mHeight);
                        break;
                    case MotionEvent.ACTION_UP:
                        mBtnLeft.setTextColor(getResources().getColor(R.color.color_DE6F6F));
                        mBtnLeft.setBackgroundResource(R.drawable.mouse_normal);
                        SignalUtils.getInstance().sendMouseMsg(SignalType.MouseRelease, SignalType.LeftButton, -1, -1, mWidth, mHeight);
                        break;
                }
                return false;
            }
        });
        // The right key only changes its look here. Returning false keeps the view's normal click
        // handling, so the bound onClick sends the right click on tap.
        mBtnRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        mBtnRight.setTextColor(getResources().getColor(R.color.white));
                        mBtnRight.setBackgroundResource(R.drawable.mouse_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        mBtnRight.setTextColor(getResources().getColor(R.color.color_DE6F6F));
                        mBtnRight.setBackgroundResource(R.drawable.mouse_normal);
                        break;
                }
                return false;
            }
        });

    }


    //移动鼠标
    private void doMoveMouse(int x, int y) {
        Log.w(TAG, "doMoveMouse" + x + " " + y);
        // Sends x and y as a relative offset with no button held.
        SignalUtils.getInstance().sendMouseMsg(SignalType.MouseRelativeMove, SignalType.NoButton, x, y, mWidth, mHeight);
    }

    //鼠标左键
    private void doLeftMouse() {
        // Press and release are sent back to back with -1, -1 in the coordinate slots, the same
        // values every button message in this class uses.
        SignalUtils.getInstance().sendMouseMsg(SignalType.MousePress, SignalType.LeftButton, -1, -1, mWidth, mHeight);
        SignalUtils.getInstance().sendMouseMsg(SignalType.MouseRelease, SignalType.LeftButton, -1, -1, mWidth, mHeight);
    }

    //鼠标右键
    private void doRightMouse() {
        SignalUtils.getInstance().sendMouseMsg(SignalType.MousePress, SignalType.RightButton, -1, -1, mWidth, mHeight);
        SignalUtils.getInstance().sendMouseMsg(SignalType.MouseRelease, SignalType.RightButton, -1, -1, mWidth, mHeight);
    }

    //通知接收端退出鼠标模式
    private void AirStopMouse() {
        // The flag is cleared before the request, so a later onDestroy does not send the stop
        // request again.
        WXApp.getInstance.isAirMouse = false;
        showLoadingDialog(MouseActivity.this, getString(R.string.qingqiuzhong));
        SignalNetUtils.AirStopMouse(new CallbackRequest() {
            @Override
            public void onSuccess(String body) {
                closeLoadingDialog(MouseActivity.this);
                LanResultResp resultResp = JSON.parseObject(body, LanResultResp.class);
                // A non-zero code shows the server's message as a toast; the screen closes either
                // way.
                if (resultResp.getCode() != 0) {
                    ToastUtils.showToast(mContext, resultResp.getMsg());
                }
                finish();
            }

            @Override
            public void onError(String error) {
                closeLoadingDialog(MouseActivity.this);
                ToastUtils.showToast(mContext, error);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the stop request only while the flag is still set; a call from the back icon or
        // onSaveInstanceState has already cleared it.
        if (WXApp.getInstance.isAirMouse) AirStopMouse();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving state, for example when the app goes to the background, also ends mouse mode and
        // finishes the screen.
        AirStopMouse();
    }

    @OnClick({R.id.iv_bar_back, R.id.tv_rightm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                // The screen finishes at once here, without waiting for the reply, and the request
                // callback calls finish again when it arrives.
                AirStopMouse();
                finish();
                break;
            case R.id.tv_rightm:
                // A tap on the right key sends one full right click.
                doRightMouse();
                break;
            default:
                break;
        }
    }
}
