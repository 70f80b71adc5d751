/*
 * A SurfaceView that can be pinched to zoom, dragged while zoomed, and long-pressed to report a
 * point. onTouch handles one gesture at a time. ACTION_DOWN records the start and arms a Timer for
 * the long press. A second finger cancels the timer and switches to pinch mode, where ACTION_MOVE
 * either zooms through touchZoom or pans through touchDrag. When the pinch ends, touchMove clamps
 * the result. Size and position change through direct layout() calls and stay between the default
 * size and four times it. weltTreatment keeps an oversized view covering the screen edges. The
 * public set*View methods replay the same steps from caller-given values, and long-press points
 * reach TouchListener after calcOriginalLocation maps them back to target coordinates.
 */
package org.wx.share.view.scaleView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.wx.share.utils.UIUtil;

public class ScaleSurfaceView extends ShareSurfaceView implements
        View.OnTouchListener {

    /**
     * Must be set before a long press fires, since doLongPress and the move branch call it without
     * a null check.
     */
    private TouchListener touchListener;
    /**
     * Ratio applied at the last zoom step of the current pinch; it is reset to 1 at each DOWN and
     * POINTER_DOWN.
     */
    private float lastScale = 1.0f;
    /**
     * Current width divided by default width; 1.0 means unzoomed, and at that value dragging is
     * refused.
     */
    private float currentScale = 1.0f;// 当前缩放到的多少倍或缩小
    /**
     * Holds TOUCH_NONE, TOUCH_ONE or TOUCH_TWO.
     */
    private int currentTouchMode;

    /**
     * Bounds captured when a gesture starts; each zoom step is sized from these, not from the live
     * bounds.
     */
    private int oriLeft, oriRight, oriTop, oriBottom;
    // 缩放的基准值
    private float baseValue;
    /**
     * Set by init; this is both the minimum size and the reference for scale 1.0.
     */
    private int defauleWidth;
    private int defauleHeight;
    /**
     * Four times the default size, which matches SCALE_MAX.
     */
    private int maxWidth;
    private int maxHeight;
    private int currentWidth;
    private int currentHeight;

    /**
     * Last raw screen pointer position; each drag step moves by the distance from it.
     */
    private int lastX;
    private int lastY;

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_ONE = 0x20;
    private static final int TOUCH_TWO = 0x21;

    public static final float SCALE_MAX = 4.0f;
    private static final float SCALE_MIN = 1.0f;

    private static final int POINT_LIMIT = 10;
    private int scroe = 0;

    private int mStrokeWidth = 40; // 笔迹的粗细
    private int mTailColor = 0x364bec; // 笔迹的颜色
    private Paint mPaint;
    private int screenWidth;
    private int screenHeight;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Milliseconds a single finger must be held before it counts as a long press.
     */
    private static final int LONGPRESSTIME = 1000;
    private float x;
    private float y;
    private float evX;
    private float evY;
    private ArrayList<PointF> mTrack;
    private Canvas canvas;
    /**
     * Pixel tolerance: a single finger moving farther than this from its DOWN point on either axis
     * is no longer a click.
     */
    private int mohufanwei = 8;
    /**
     * isCick stays true while the touch can still be a tap; isLongClick turns true once the timer
     * fires, and that enables the longClickAfterMove reports.
     */
    private boolean isCick = true;
    private boolean isLongClick = false;
    /**
     * Size that calcOriginalLocation maps points back to; the three-argument constructor takes it
     * from the caller, the others from UIUtil.
     */
    private int targetWidth;
    private int targetHeight;

    public ScaleSurfaceView(Context context) {
        super(context);
        int[] results = UIUtil.getWidthAndHeightToSize(getContext());
        targetWidth = results[0];
        targetHeight = results[1];
        setOnTouchListener(this);
        init();
    }

    public ScaleSurfaceView(Context context, int targetWidth, int targetHeight) {
        super(context);
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        setOnTouchListener(this);
        init();
    }
    

    public ScaleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] results = UIUtil.getWidthAndHeightToSize(getContext());
        targetWidth = results[0];
        targetHeight = results[1];
        setOnTouchListener(this);
        init();
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Runs from every constructor after the target size is set, and places the view at default
     * size, centred in a RelativeLayout.
     */
    private void init() {

        // The one- and two-argument constructors read the same UIUtil values, so for them
        // targetWidth equals defauleWidth and the mapping ratio is 1.
        int[] results = UIUtil.getWidthAndHeightToSize(getContext());

        defauleWidth = results[0];
        defauleHeight = results[1];
        screenWidth = UIUtil.getScreenWidth(getContext());
        screenHeight = UIUtil.getScreenHeight(getContext());

        // 设置默认大小和位置
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(defauleWidth, defauleHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(lp);

        maxWidth = defauleWidth * 4;
        maxHeight = defauleHeight * 4;
        currentWidth = defauleWidth;
        currentHeight = defauleHeight;
        mPaint = new Paint();
        mTrack = new ArrayList<PointF>();
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        // Masking drops the pointer index, so the second finger's down and up events match the
        // POINTER_ cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Raw coordinates are screen-based, so they are not shifted when layout() moves this
            // view.
            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();

            oriLeft = view.getLeft();
            oriRight = view.getRight();
            oriTop = view.getTop();
            oriBottom = view.getBottom();

            currentTouchMode = TOUCH_ONE;

            // Clearing baseValue makes the first two-finger MOVE record the finger distance as its
            // reference instead of zooming.
            baseValue = 0;
            lastScale = 1.0f;

            // View-local DOWN point, used for the tolerance check and as the long-press position.
            x = event.getX();
            y = event.getY();

            // 启动定时器
            timer = new Timer();
            // Runs on the Timer's own thread, so doLongPress and longClick run there rather than
            // on the UI thread.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    isCick = false;
                    isLongClick = true;
                    timerTask.cancel();
                    timer.cancel();
                    doLongPress();
                }
            };
            isCick = true;
            isLongClick = false;
            // First run comes after LONGPRESSTIME; the one-day period never takes effect, because
            // the task cancels itself on that first run.
            timer.schedule(timerTask, LONGPRESSTIME, 1000 * 60 * 60 * 24);
            break;
        // A second finger ends any click or long press and starts pinch mode from the current
        // bounds.
        case MotionEvent.ACTION_POINTER_DOWN:
            oriLeft = view.getLeft();
            oriRight = view.getRight();
            oriTop = view.getTop();
            oriBottom = view.getBottom();

            currentTouchMode = TOUCH_TWO;

            baseValue = 0;
            lastScale = 1.0f;

            // 起始缩放点

            isCick = false;
            isLongClick = false;
            // Cancelling a Timer or TimerTask that is already cancelled has no effect.
            timerTask.cancel();
            timer.cancel();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            break;
        case MotionEvent.ACTION_UP:
            baseValue = 0;
            // After a pinch, touchMove tidies scale and position once the finger lifts. A
            // single-finger touch calls doClick only if it never left the tolerance box or became
            // a long press.
            if (currentTouchMode == TOUCH_TWO) {
                currentTouchMode = TOUCH_NONE;
                touchMove(view);
            } else {
                if (isCick) {
                    doClick(view);
                }
                // 停止计时器
                timerTask.cancel();
                timer.cancel();
            }

            break;
        case MotionEvent.ACTION_MOVE:
            // Two fingers: the distance between them is compared with the reference taken at the
            // first two-finger MOVE.
            if (event.getPointerCount() == 2) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                float value = (float) Math.sqrt(x * x + y * y);
                if (baseValue == 0) {
                    baseValue = value;
                } else {
                    Log.e("double figner: ", (value - baseValue) + "");
                    // A change of 20 px or more is a zoom, and a smaller one pans. Example: with a
                    // reference of 200, a distance of 250 passes scale 1.25 to touchZoom, while
                    // 210 drags instead.
                    if (value - baseValue >= 20.0f
                            || value - baseValue <= -20.0f) {
                        float scale = value / baseValue;
                        touchZoom(view, scale);
                    } else {
                        touchDrag(view, event);
                    }
                }
            } else {
                // A single finger never moves the view; it only checks whether the finger left the
                // tolerance box.
                if (currentTouchMode == TOUCH_ONE) {
                    if ((Math.abs(this.x - event.getX()) > mohufanwei)
                            || (Math.abs(this.y - event.getY()) > mohufanwei)) {
                        isCick = false;
                        // 停止计时器
                        timerTask.cancel();
                        timer.cancel();
                        // Once a long press has fired, each later position is mapped by
                        // calcOriginalLocation and sent to longClickAfterMove.
                        if (isLongClick) {
                            float[] xy = calcOriginalLocation(currentScale,
                                    event.getX(), event.getY());
                            touchListener.longClickAfterMove(xy[0], xy[1]);
                        }
                    }
                }
            }
            break;
        default:
            currentTouchMode = TOUCH_NONE;
            break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * 处理长按
     */
    private void doLongPress() {
        // Reports the DOWN position, scaled back by the current zoom.
        float[] xy = calcOriginalLocation(currentScale, x, y);
        touchListener.longClick(xy[0], xy[1]);
    }

    /**
     * 处理单击
     */
    private void doClick(View view) {
        view.getLeft();
        view.getTop();
    }

    /**
     * 设置仅缩放
     * 
     * @param left
     * @param right
     * @param top
     * @param bottom
     * @param lastWidth
     * @param lastScale
     * @param newScale
     */
    public void setZoomView(int left, int right, int top, int bottom,
            int lastWidth, float lastScale, float newScale) {

        // Loads caller-given start bounds, ratios and width, then applies one zoom step with the
        // same arithmetic and clamps as touchZoom.
        oriLeft = left;
        oriRight = right;
        oriTop = top;
        oriBottom = bottom;
        this.lastScale = lastScale;
        currentWidth = lastWidth;

        int differX = Math.abs(oriRight - oriLeft);
        int differY = Math.abs(oriBottom - oriTop);
        // Each side moves by width × (lastScale − newScale) / 4. Example: width 400, lastScale 1
        // and newScale 1.5 give tempValue −0.25 and differWidth −50, so the view grows by 100.
        float tempValue = (this.lastScale - newScale) / 2;
        int differWidth = (int) (differX * tempValue / 2);
        int differHeight = (int) (differY * tempValue / 2);
        left = getLeft() + differWidth;
        top = getTop() + differHeight;
        right = getRight() - differWidth;
        bottom = getBottom() - differHeight;

        // More than four times the default on either axis snaps the size to the maximum around the
        // current centre.
        if (right - left > maxWidth || bottom - top > maxHeight) {
            currentWidth = maxWidth;
            currentHeight = maxHeight;
            differWidth = (this.getWidth() - currentWidth) / 2;
            differHeight = (this.getHeight() - currentHeight) / 2;
            left = getLeft() + differWidth;
            top = getTop() + differHeight;
            right = getRight() - differWidth;
            bottom = getBottom() - differHeight;
        }
        // Below the default on either axis, the view is reset through centred layout params rather
        // than through layout().
        if (right - left < defauleWidth || bottom - top < defauleHeight) {
            // 还原初始状态
            currentScale = 1.0f;
            currentWidth = defauleWidth;
            currentHeight = defauleHeight;
            this.lastScale = SCALE_MIN;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(currentWidth, currentHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(lp);
        } else {
            layout(left, top, right, bottom);
            this.lastScale = newScale;
            currentWidth = getWidth();
            currentHeight = getHeight();
            // Example: default 400 and new width 600 give a scale of 1.5.
            currentScale = ((float) currentWidth) / defauleWidth;
        }
    }

    /**
     * 按给定的指针位置拖动视图
     * 
     * @param lastX
     * @param lastY
     * @param scale
     * @param x
     * @param y
     */
    public void setDragView(int lastX, int lastY, float scale, float x, float y) {
        // 记录上次的位置x，y
        this.lastX = lastX;
        this.lastY = lastY;
        this.currentScale = scale;
        // At scale 1 the view cannot move, but the stored last position still updates.
        if (scale == 1.0) {
            return;
        }

        // Unlike touchDrag, the pointer comes from the caller, so it must be in the same
        // coordinate space as lastX and lastY.
        int curX = (int) x;
        int curY = (int) y;
        // 计算新位置
        int disX = curX - lastX;
        int disY = curY - lastY;

        int left = getLeft() + disX;
        int top = getTop() + disY;
        int right = getRight() + disX;
        int bottom = getBottom() + disY;

        // The view pans sideways only when it is wider than the screen, and no gap may open at
        // either edge. Example: screen 1080, width 1600, left −100 dragged by +300 gives left 200
        // ≥ 0, which snaps back to 0..1600.
        if (this.getWidth() > screenWidth) {
            if (left >= 0) {
                left = 0;
                right = this.getWidth();
            } else if (right <= screenWidth) {
                left = screenWidth - this.getWidth();
                right = screenWidth;
            }
        } else {
            // 当view宽小于屏幕时，其left，top，right，bottom保持原样
            left = getLeft();
            right = getRight();
        }

        // The same rule applies vertically; a view no taller than the screen keeps its top and
        // bottom.
        if (this.getHeight() > screenHeight) {
            if (top >= 0) {// view上面露
                top = 0;
                bottom = this.getHeight();
            } else if (bottom <= screenHeight) {// view下面露
                top = screenHeight - this.getHeight();
                bottom = screenHeight;
            }
        } else {
            top = getTop();
            bottom = getBottom();
        }

        // 重新布局
        layout(left, top, right, bottom);

        // 记录上一次的位置
        this.lastX = curX;
        this.lastY = curY;
    }

    /**
     * @param scale
     */
    public void setMoveView(float scale, int lastWidth, int lastHeight) {

        // Clamps a caller-given scale to the range 1..4, then tidies the position as touchMove
        // does.
        currentScale = scale;

        if (currentScale > SCALE_MAX) {
            currentScale = SCALE_MAX;
            // 当前缩放的width大于允许的最大的width
            currentWidth = maxWidth;
            currentHeight = maxHeight;

            // layout view
            // 当前View中心点坐标保持不变
            int differWidth = (this.getWidth() - currentWidth) / 2;
            int differHeight = (this.getHeight() - currentHeight) / 2;
            int left = getLeft() + differWidth;
            int top = getTop() + differHeight;
            int right = getRight() - differWidth;
            int bottom = getBottom() - differHeight;

            layout(left, top, right, bottom);
            weltTreatment(this);
        } else if (currentScale < SCALE_MIN) {
            currentScale = SCALE_MIN;
            currentWidth = defauleWidth;
            currentHeight = defauleHeight;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(currentWidth, currentHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(lp);
        } else {
            weltTreatment(this);
        }
    }

    /**
     * Resizes the view around its centre by the change in pinch ratio since the last applied step,
     * using the width captured when the gesture started.
     */
    private void touchZoom(final View view, float scale) {
        int differX = Math.abs(oriRight - oriLeft);

        int differY = Math.abs(oriBottom - oriTop);

        // lastScale takes the new ratio after each step, so each MOVE adds only the change.
        // Example: start width 400, ratios 1.25 then 1.5, each step adds 50 (25 px per side),
        // ending at 500.
        float tempValue = (lastScale - scale) / 2;

        int differWidth = (int) (differX * tempValue / 2);
        int differHeight = (int) (differY * tempValue / 2);

        int left = view.getLeft() + differWidth;
        int top = view.getTop() + differHeight;

        int right = view.getRight() - differWidth;
        int bottom = view.getBottom() - differHeight;

        // Same maximum and minimum clamps as setZoomView.
        if (right - left > maxWidth || bottom - top > maxHeight) {
            currentWidth = maxWidth;
            currentHeight = maxHeight;

            // layout view
            // 当前View中心点坐标保持不变
            differWidth = (view.getWidth() - currentWidth) / 2;
            differHeight = (view.getHeight() - currentHeight) / 2;
            left = view.getLeft() + differWidth;
            top = view.getTop() + differHeight;
            right = view.getRight() - differWidth;
            bottom = view.getBottom() - differHeight;

        }

        if (right - left < defauleWidth || bottom - top < defauleHeight) {

            // 还原初始状态
            currentScale = SCALE_MIN;
            currentWidth = defauleWidth;
            currentHeight = defauleHeight;
            lastScale = SCALE_MIN;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(currentWidth, currentHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(lp);
        } else {
            // 更新layout位置
            view.layout(left, top, right, bottom);

            this.lastScale = scale;
            currentWidth = view.getWidth();
            currentHeight = view.getHeight();
            currentScale = ((float) currentWidth) / defauleWidth;
        }
    }

    /**
     * Runs when a pinch ends: an out-of-range scale snaps to its limit; otherwise weltTreatment
     * only tidies the edges.
     */
    private void touchMove(final View view) {

        if (currentScale > SCALE_MAX) {
            currentScale = SCALE_MAX;
            // 当前缩放的width大于允许的最大的width
            currentWidth = maxWidth;
            currentHeight = maxHeight;

            // layout view
            // 当前View中心点坐标保持不变
            int differWidth = (view.getWidth() - currentWidth) / 2;
            int differHeight = (view.getHeight() - currentHeight) / 2;
            int left = view.getLeft() + differWidth;
            int top = view.getTop() + differHeight;
            int right = view.getRight() - differWidth;
            int bottom = view.getBottom() - differHeight;

            view.layout(left, top, right, bottom);
            weltTreatment(view);
        } else if (currentScale < SCALE_MIN) {

            currentScale = SCALE_MIN;
            currentWidth = defauleWidth;
            currentHeight = defauleHeight;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(currentWidth, currentHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(lp);
        } else {
            weltTreatment(view);
        }
    }

    /**
     * Adjusts bounds after a zoom. On each axis, a view larger than the screen is shifted so no
     * gap shows at either edge, and a smaller view that sticks out is centred.
     */
    private void weltTreatment(final View view) {
        int left = view.getLeft();
        int top = view.getTop();
        int right = view.getRight();
        int bottom = view.getBottom();

        if (view.getWidth() > screenWidth) {

            if (left >= 0) {
                // view左边露白
                left = 0;
                right = view.getWidth();
            } else if (right <= screenWidth) {
                // view右边露白
                left = screenWidth - this.getWidth();
                right = screenWidth;
            }
        } else {
            // 当view宽小于屏幕时，居中显示
            if (left >= 0 && right <= screenWidth) {
                left = view.getLeft();
                right = view.getRight();
            } else {
                left = (screenWidth - view.getWidth()) / 2;
                right = view.getWidth() + left;
            }

        }

        if (view.getHeight() > screenHeight) {

            if (top >= 0) {// view上面露
                top = 0;
                bottom = view.getHeight();
            } else if (bottom <= screenHeight) {// view下面露
                top = screenHeight - this.getHeight();
                bottom = screenHeight;
            }
        } else {
            // 当view高小于屏幕时，居中显示

            if (top >= 0 && bottom <= screenHeight) {
                top = view.getTop();
                bottom = view.getBottom();
            } else {
                top = (screenHeight - view.getHeight()) / 2;
                bottom = view.getHeight() + top;
            }

        }
        view.layout(left, top, right, bottom);
    }

    /**
     * 拖动
     * 
     * @param view
     * @param event
     */
    private void touchDrag(final View view, MotionEvent event) {
        // 没有缩放则不能拖动
        if (currentScale == 1.0) {
            return;
        }

        // Raw positions are compared with lastX and lastY, which were set at ACTION_DOWN and then
        // updated by each drag step.
        int curX = (int) event.getRawX();
        int curY = (int) event.getRawY();
        // 计算新位置
        int disX = curX - lastX;
        int disY = curY - lastY;

        int left = view.getLeft() + disX;
        int top = view.getTop() + disY;
        int right = view.getRight() + disX;
        int bottom = view.getBottom() + disY;

        // Same edge limits as setDragView.
        if (view.getWidth() > screenWidth) {
            if (left >= 0) {
                left = 0;
                right = view.getWidth();
            } else if (right <= screenWidth) {
                left = screenWidth - this.getWidth();
                right = screenWidth;
            }
        } else {
            // 当view宽小于屏幕时，其left，top，right，bottom保持原样
            left = view.getLeft();
            right = view.getRight();
        }

        if (view.getHeight() > screenHeight) {
            if (top >= 0) {// view上面露
                top = 0;
                bottom = view.getHeight();
            } else if (bottom <= screenHeight) {// view下面露
                top = screenHeight - this.getHeight();
                bottom = screenHeight;
            }
        } else {
            top = view.getTop();
            bottom = view.getBottom();
        }

        // 重新布局
        view.layout(left, top, right, bottom);

        // 记录上一次的位置
        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
    }

    /**
     * Divides by the zoom, then by the default-to-target ratio. Example: default 1080, target
     * 1920, scale 2 and x 540 give 540 / 2 / 0.5625 = 480.
     */
    private float[] calcOriginalLocation(float scrollRatio, float x, float y) {
        float[] xy = new float[2];
        float ratio = defauleWidth / (float) targetWidth;// 比例(应该放大的比例)
        float originalX = x / scrollRatio / ratio;
        float originalY = y / scrollRatio / ratio;
        xy[0] = originalX;
        xy[1] = originalY;
        return xy;
    }

    /**
     * Points come in target coordinates, and longClick can arrive on the Timer thread.
     */
    public interface TouchListener {
        public void singleClick(float x, float y);

        public void longClick(float x, float y);

        public void longClickAfterMove(float x, float y);

    }
}
