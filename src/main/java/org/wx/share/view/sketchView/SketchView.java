/*
 * A drawing surface that has two touch modes, chosen by the edit mode in the current SketchData.
 * In stroke mode, each gesture builds a StrokeRecord in its own group in the stroke list, and
 * freehand and line strokes also send pen-down, pen-move and pen-up packets through ProBufHelper.
 * In any other mode, the view takes pinch zoom, two-finger drag, tap and long press: it resizes or
 * moves itself with layout(), then reports to a TouchListener in coordinates with the zoom divided
 * out. drawRecord composites photos and strokes into off-screen bitmaps for getResultBitmap. Undo,
 * redo and clear move stroke groups between the record list and the redo list. setSketchData must
 * be called before any touch, undo or count call, because those dereference curSketchData.
 */
package org.wx.share.view.sketchView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.wx.share.signal.ProBufHelper;
import org.wx.share.signal.SignalType;
import org.wx.share.utils.ColorUtil;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.ToastUtils;
import org.wx.share.utils.UIUtil;

import share.Wxshare;

/**
 * Most state sits in public fields, so callers can read or replace paints, bitmaps and touch
 * coordinates directly. The view is also its own OnTouchListener, and onTouch consumes every event
 * by returning true.
 */
public class SketchView extends View implements View.OnTouchListener {
    public final String TAG = getClass().getSimpleName();

    /**
     * Once drawRecord runs, stroke groups beyond this count are flattened into tempHoldBitmap and
     * can no longer be undone.
     */
    public static final int undoConuntMax = 100;

    /**
     * Both rects are replaced by setBackgroundByBitmap. The source covers the whole background
     * bitmap and the destination covers the measured view size.
     */
    public Rect backgroundSrcRect = new Rect();
    public Rect backgroundDstRect = new Rect();

    // 笔迹相关
    public static final int EDIT_STROKE = 1;
    /**
     * onTouch takes the stroke branch only when editMode equals EDIT_STROKE, and any other value
     * gets zoom and click handling. setSize reuses these constants: EDIT_STROKE sets eraserSize
     * and EDIT_FINGER sets strokeSize.
     */
    public static final int EDIT_FINGER = 2;
    public static final int DEFAULT_STROKE_SIZE = 5;// 默认涂鸦笔迹大小
    public static final int DEFAULT_ERASER_SIZE = 50;// 默认橡皮擦大小
    /**
     * The group for the stroke in progress. touch_down, undo and clear each assign a fresh list,
     * so groups already stored in strokeRecordList keep their own list objects.
     */
    public List<StrokeRecord> ListstrokeRecord = new ArrayList<>();
    public List<StrokeRecord> ListstrokeRedo = new ArrayList<>();

    public StrokeRecord mDrawRecord;
    public float strokeSize = DEFAULT_STROKE_SIZE;
    /**
     * Always strokeColor with its alpha replaced by strokeAlpha, as computed in calculColor. This
     * value, not strokeColor, goes into the paint and into the pen packets.
     */
    public int strokeRealColor = 0xffff0000;
    public int strokeColor = 0xffff0000; // 当前画笔颜色
    public int strokeAlpha = 255;
    public float eraserSize = DEFAULT_ERASER_SIZE;
    /**
     * drawClickPoint reads this point without a null check, so it must be set before that method
     * is called.
     */
    private PointF mClickPoint = null;
    //圆点半径
    private int mClickWidth = 40;
    //点击判定的模糊范围
    private int mohufanwei = 20;
    /**
     * isCick stays true from ACTION_DOWN until a move past the tolerance, a second finger, a
     * cancel or the long press firing. isLongClick becomes true only when the timer's long press
     * actually runs.
     */
    private boolean isCick = true;
    private boolean isLongClick = false;
    private Timer timer;
    private TimerTask timerTask;

    private UndoListener undoListener;

    //photo缩放移动定义的全局变量
    public static final float SCALE_MAX = 4.0f;// 最大缩放值
    private float lastScale = 1.0f;// 上次手指缩放后的图片大小和默认大小的比值
    /**
     * A baseValue of 0 means no reference finger distance yet. The first two-finger move records
     * the distance, and later moves scale against it.
     */
    private float baseValue = 0, currentScale = 1.0f;// baseValue：第二个手指落下时两个手指之间的距离，currentScale当前手指缩放后的图片大小和默认大小的比值
    /**
     * The view's bounds captured at ACTION_DOWN or ACTION_POINTER_DOWN. touchZoom takes the base
     * width and height for each zoom step from these.
     */
    private int oriLeft, oriRight, oriTop, oriBottom;
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_ONE = 0x20;
    private static final int TOUCH_TWO = 0x21;
    private int currentTouchMode = TOUCH_NONE;//当前多点触控模式
    private static final int LONGPRESSTIME = 1000;//长按时间
    /**
     * Raw screen coordinates of the previous drag point. Raw values are used because the view
     * itself moves under the finger, which would shift view-local coordinates.
     */
    private int lastX, lastY;//上个点坐标，用户拖拽移动
    public Context mContext;
    private int defauleWidth, defauleHeight;//默认大小
    /**
     * Half the default size. It is subtracted from outgoing pen coordinates so that they are
     * measured from the centre: with a default of 1000x600, the point (500,300) is sent as (0,0).
     */
    private int mW, mH;// 用来记录原始手势大小一半尺寸，用来计算触点坐标
    private int screenWidth, screenHeight;// 屏幕尺寸，作为拖动的边界
    /**
     * The maximum is four times the default on each axis, matching SCALE_MAX.
     */
    private int maxWidth, maxHeight, currentWidth, currentHeight;// 最大尺寸为默认大小的4倍，以及当前尺寸
    /**
     * View-local down point of the current gesture. It is used for the tap tolerance test and as
     * the reported tap and long-press position.
     */
    private float x, y;//长按判断用的坐标点
    // 高触摸的缩放距离最小值
    public static float SCALE_MIN_LEN;

    //frame
    public Paint boardPaint;
    public Paint strokePaint;
    public Paint mDrawPaint;
    // 手写数据
    private ProBufHelper mProBufferHelper;

    private int targetWidth;

    private int targetHeight;

    private float mDrawX;

    private float mDrawY;

    /**
     * width and height are only stored in targetWidth and targetHeight. The view's own size comes
     * from UIUtil's adapted default size.
     */
    public SketchView(Context context, AttributeSet attrs, int width, int height) {
        super(context, attrs);
        this.targetWidth = width;
        this.targetHeight = height;
        mContext = context;
        //获取适配的手势response大小
        int[] size = UIUtil.getWidthAndHeightToSize(context);
        defauleWidth = size[0];
        defauleHeight = size[1];
        // Integer halves, so an odd default width loses half a pixel. For example, 1081 gives mW =
        // 540.
        mW = defauleWidth / 2;
        mH = defauleHeight / 2;
        screenWidth = UIUtil.getScreenWidth(getContext());
        screenHeight = UIUtil.getScreenHeight(getContext());
        //修改相片显示的布局
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                defauleWidth, defauleHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(params);
        maxWidth = defauleWidth * 4;
        maxHeight = defauleHeight * 4;
        currentWidth = defauleWidth;
        currentHeight = defauleHeight;
        initParams(context);
        setOnTouchListener(this);
        invalidate();

        // mWidth and mHeight are assigned only in onMeasure, so here they still hold their default
        // 0.
        mProBufferHelper = new ProBufHelper(this, mContext, mWidth, mHeight);
    }


    public void setUndoListener(UndoListener listener) {
        this.undoListener = listener;
    }

    public void setStrokeType(int type) {
        curSketchData.strokeType = type;
    }

    /**
     * Holds editMode, strokeType, the stroke record and redo lists, the photo list and the
     * background bitmap. drawRecord is the only method here that checks it for null.
     */
    public SketchData curSketchData;

    public void setSketchData(SketchData curSketchData) {
        this.curSketchData = curSketchData;
        // Any selected photo belonged to the previous data, so the selection is dropped.
        this.curPhotoRecord = null;
    }


    /**
     * strokePaint acts as a template. touch_down copies it into each record with new
     * Paint(strokePaint), so later colour or width changes leave finished strokes untouched.
     */
    public void initParams(Context c) {
        setBackgroundColor(Color.TRANSPARENT);

        //笔迹相关参数
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(strokeRealColor); // 颜色
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeSize); // 大小

        //frame
        boardPaint = new Paint();
        boardPaint.setColor(Color.GRAY);
        // Converts 0.8 dp to pixels, giving a frame line of roughly one physical pixel at any
        // density.
        boardPaint.setStrokeWidth(ScreenUtils.dip2px(mContext, 0.8f));
        boardPaint.setStyle(Paint.Style.STROKE);
        //点
        mClickPaint = new Paint();
        mClickPaint.setStyle(Paint.Style.STROKE);
        SCALE_MIN_LEN = ScreenUtils.dip2px(c, 20);

    }

    /**
     * Any mode other than the two constants is ignored, and the value is stored without any range
     * check.
     */
    public void setSize(int size, int editingmode) {
        if (editingmode == EDIT_STROKE) {
            this.eraserSize = size;
        } else if (editingmode == EDIT_FINGER) {
            this.strokeSize = (size);
        }
    }

    /**
     * Only strokeRealColor is recomputed here. The paint picks up the new alpha at the next
     * touch_down, which sets the paint colour from strokeRealColor for draw, line and shape
     * strokes.
     */
    public void setStrokeAlpha(int alpha) {
        this.strokeAlpha = alpha;
        calculColor();
        strokePaint.setStrokeWidth(strokeSize);
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        calculColor();
        strokePaint.setColor(strokeRealColor);
    }

    /**
     * Keeps the RGB of strokeColor and takes the alpha from strokeAlpha. For example, 0xffff0000
     * with alpha 128 becomes 0x80ff0000.
     */
    private void calculColor() {
        strokeRealColor = Color.argb(strokeAlpha, Color.red(strokeColor), Color.green(strokeColor),
                Color.blue(strokeColor));
    }

    public int mWidth;
    public int mHeight;

    /**
     * Takes the spec sizes as given whatever the spec mode, so the view measures to the bounds its
     * parent offers under the layout params set in the constructor.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * cur is the current event point, down is the gesture start and pre is the previous event
     * point. touch_move reads pre as the curve control point before overwriting it.
     */
    public float curX;
    public float curY;
    public float downX;
    public float downY;
    public float preX;
    public float preY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reads curSketchData.editMode with no null check, so touches before setSketchData throw.
        if (curSketchData.editMode == EDIT_STROKE) {

            curX = event.getX();
            curY = event.getY();
            int action = event.getAction();
            // In this branch, ACTION_POINTER_DOWN, ACTION_POINTER_UP and ACTION_CANCEL match no
            // case, so they fall through without effect.
            switch (action & MotionEvent.ACTION_MASK) {
                case (MotionEvent.ACTION_DOWN): {
                    hideSystemSoftInput();
                    touch_down();

                    invalidate();
                    break;
                }
                case (MotionEvent.ACTION_MOVE): {
                    // A move with several fingers only sends a PEN_UP packet through touch_up. The
                    // record stays in the list, and a later one-finger move keeps extending the
                    // same strokePath.
                    if (event.getPointerCount() == 1) {
                        touch_move();
                        invalidate();
                    } else {
                        touch_up();

                        invalidate();
                    }
                    break;
                }
                case (MotionEvent.ACTION_UP): {
                    touch_up();

                    invalidate();

                    break;
                }
            }
            // Resets pre to the current point after every event. After ACTION_DOWN, this makes the
            // first move's curve control point the down point.
            preX = curX;
            preY = curY;
            return true;

        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN://单手指触屏
                    // Raw coordinates serve as the drag origin. The four bounds and the scale
                    // reset give the coming gesture a fresh baseline.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    oriLeft = v.getLeft();
                    oriRight = v.getRight();
                    oriTop = v.getTop();
                    oriBottom = v.getBottom();
                    currentTouchMode = TOUCH_ONE;
                    baseValue = 0;
                    lastScale = 1.0f;

                    //短按长按处理
                    x = event.getX();
                    y = event.getY();
                    // Long press fires once after LONGPRESSTIME (1000 ms); the 24-hour period
                    // (86,400,000 ms) never comes round because the task cancels its own timer
                    // when it runs. java.util.Timer runs the task on its own thread, which posts
                    // the long press to the UI thread; there it fires only if no lift, move or
                    // second finger has ended the click first.
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            timerTask.cancel();
                            timer.cancel();
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCick) return;
                                    isCick = false;
                                    isLongClick = true;
                                    doLongPress(v);
                                }
                            });
                        }
                    };
                    // Flags are reset before scheduling so that a long press left over from an
                    // earlier gesture cannot block this one.
                    isCick = true;
                    isLongClick = false;
                    timer.schedule(timerTask, LONGPRESSTIME, 24 * 60 * 60 * 1000);
                    break;
                // A second finger ends any tap or long press. timerTask and timer are the ones
                // created by the preceding ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_DOWN://第二个手指落下时，双手指触屏
                    oriLeft = v.getLeft();
                    oriRight = v.getRight();
                    oriTop = v.getTop();
                    oriBottom = v.getBottom();
                    currentTouchMode = TOUCH_TWO;
                    baseValue = 0;
                    lastScale = 1.0f;
                    isCick = false;
                    isLongClick = false;
                    timerTask.cancel();
                    timer.cancel();
                    break;
                case MotionEvent.ACTION_MOVE://移动时如果是双手指触碰则执行缩放或拖拽，如果是单手指则判断是否移出点击范围
                    // A change of at least 20 px in finger distance counts as a zoom, with scale =
                    // value / baseValue. Anything smaller counts as a drag. With baseValue 200, a
                    // value of 230 zooms by 1.15 while 210 drags. baseValue is not updated after a
                    // zoom, so each scale is relative to the first two-finger move.
                    if (event.getPointerCount() == 2) {
                        // 返回给定索引的*事件*的X维度。
                        float x = event.getX(0) - event.getX(1);
                        //返回给定索引的*事件*的Y维度。
                        float y = event.getY(0) - event.getY(1);
                        //value是两个手指之间的距离
                        float value = (float) Math.sqrt(x * x + y * y);
                        if (baseValue == 0) {
                            baseValue = value;
                        } else {
                            //表明正在执行缩放操作，重新定义当前图片大小
                            float scale = value / baseValue;
                            LogUtils.e("double figner: ", (value - baseValue) + "");
                            //判断手指移动的距离确定缩放还是拖拽
                            if (value - baseValue >= 20 || value - baseValue <= -20) {
                                touchZoom(v, scale);
                            } else {
                                touchDrag(v, event);
                            }
                        }
                    } else if (currentTouchMode == TOUCH_ONE) {
                        //当前只有单点触控地移动
                        if (Math.abs(x - event.getX()) > mohufanwei || Math.abs(y - event.getY()) > mohufanwei) {
                            isCick = false;
                            timerTask.cancel();
                            timer.cancel();
                            // Once the long press has fired, every move past the tolerance reports
                            // the unzoomed position to longClickAndMove. touchListener is not
                            // null-checked on this path.
                            if (isLongClick)
                                doLongClickAndMove(v, event);
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP://最后一个手指松开
                    baseValue = 0;
                    // After a pinch, touchMove clamps the scale and snaps the view's edges back
                    // towards the screen.
                    if (currentTouchMode == TOUCH_TWO) {
                        currentTouchMode = TOUCH_NONE;
                        touchMove(v);
                    } else {
                        // A tap is reported only if isCick survived: no move past the tolerance,
                        // no second finger and no long press.
                        if (isCick) {
                            doClick(v);
                        } else if (isLongClick) {
                            doLongClickAfterMove(event);
                        }
                        isCick = false;
                        timerTask.cancel();
                        timer.cancel();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP: //非最后一个手指松开时不处理
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isCick = false;
                    timerTask.cancel();
                    timer.cancel();
                    currentTouchMode = TOUCH_NONE;
                    break;
                default:
                    currentTouchMode = TOUCH_NONE;
                    break;
            }
            return true;
        }
    }

    /**
     * Each side moves inward by (lastScale - scale) * w / 4, so the width changes by (scale -
     * lastScale) * w / 2. With w = 1000, lastScale 1.0 and scale 1.2, x is -50, and the view grows
     * by 100 px to 1100. lastScale then becomes 1.2, so the next step applies only the new change.
     */
    private void touchZoom(View v, float scale) {
        float preScale = lastScale;
        int w = Math.abs(oriRight - oriLeft);
        int h = Math.abs(oriBottom - oriTop);
        int x = (int) ((lastScale - scale) * w / 2 / 2);
        int y = (int) ((lastScale - scale) * h / 2 / 2);
        int l = v.getLeft() + x;
        int t = v.getTop() + y;
        int r = v.getRight() - x;
        int b = v.getBottom() - y;
        //处理缩放超过最大范围问题
        if (r - l > maxWidth || b - t > maxHeight) {
            currentWidth = maxWidth;
            currentHeight = maxHeight;
            x = (v.getWidth() - currentWidth) / 2;
            y = (v.getHeight() - currentHeight) / 2;
            l = v.getLeft() + x;
            t = v.getTop() + y;
            r = v.getRight() - x;
            b = v.getBottom() - y;
        }
        //处理缩放小于最小范围问题
        if ((r - l) < defauleWidth || (b - t) < defauleHeight) {
            currentScale = 1.0f;
            currentWidth = defauleWidth;
            currentHeight = defauleHeight;
            lastScale = 1.0f;
            //修改相片显示的布局
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    currentWidth, currentHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.setLayoutParams(params);
            if (touchListener != null)
                touchListener.zoomView(oriLeft, oriRight, oriTop, oriBottom, currentWidth, preScale, scale);
            return;
        }
        v.layout(l, t, r, b);
        lastScale = scale;
        currentWidth = v.getWidth();
        currentHeight = v.getHeight();
        // The scale is derived from the width actually laid out. For example, a width of 1500 over
        // a default of 1000 gives 1.5, and later coordinate conversions divide by this.
        currentScale = (float) currentWidth / defauleWidth;
        if (touchListener != null)
            touchListener.zoomView(oriLeft, oriRight, oriTop, oriBottom, currentWidth, preScale, scale);

    }

    /**
     * Drags only while zoomed. The view moves by the raw finger delta, and each axis is clamped so
     * that a view larger than the screen never leaves a gap at a screen edge. An axis that fits on
     * screen does not move at all.
     */
    private void touchDrag(View v, MotionEvent event) {
        if (currentScale == 1.0f) {//表明当前图片大小和默认大小一致，不许移动
            return;
        }
        int dx = (int) event.getRawX() - lastX;
        int dy = (int) event.getRawY() - lastY;
        int l = v.getLeft() + dx;
        int t = v.getTop() + dy;
        int r = v.getRight() + dx;
        int b = v.getBottom() + dy;
        if (v.getWidth() > screenWidth) { // 处理X轴
            // With a width of 2000 on a 1080 screen, a delta that would put l at 30 pins the view
            // at l = 0 and r = 2000.
            if (l >= 0) { // 靠左，不再移动
                l = 0;
                r = v.getWidth();
            } else if (r <= screenWidth) { // 靠右，不再移动
                r = screenWidth;
                l = screenWidth - getWidth();
            }
        } else { // 不移动
            l = v.getLeft();
            r = v.getRight();
        }
        if (v.getHeight() > screenHeight) { // 处理Y轴
            if (t >= 0) { // 靠上，不再移动
                t = 0;
                b = v.getHeight();
            } else if (b <= screenHeight) { // 靠下，不再移动
                b = screenHeight;
                t = screenHeight - getHeight();
            }
        } else {  // 不移动
            t = v.getTop();
            b = v.getBottom();
        }
        v.layout(l, t, r, b);
        if (touchListener != null)
            touchListener.dragView(lastX, lastY, currentScale, event.getRawX(), event.getRawY());
        // Updated after the layout so that each move applies only the delta since the previous
        // event.
        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
    }

    /**
     * Runs when the last finger lifts after a pinch. The listener receives currentScale before any
     * clamping. The view is then set to the maximum size centred, reset to the default size, or
     * edge-snapped.
     */
    private void touchMove(View v) {
        if (touchListener != null)
            touchListener.moveView(currentScale, maxWidth, maxHeight);
        if (currentScale > SCALE_MAX) {
            currentScale = SCALE_MAX;
            currentWidth = maxWidth;
            currentHeight = maxHeight;
            int x = (v.getWidth() - currentWidth) / 2;
            int y = (v.getHeight() - currentHeight) / 2;
            int l = v.getLeft() + x;
            int t = v.getTop() + y;
            int r = v.getRight() - x;
            int b = v.getBottom() - y;
            v.layout(l, t, r, b);
            weltTreatment(v);
        } else if (currentScale < 1.0f) {
            currentScale = 1.0f;
            currentWidth = defauleWidth;
            currentHeight = defauleHeight;
            //修改相片显示的布局
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    currentWidth, currentHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.setLayoutParams(params);
        } else {
            weltTreatment(v);
        }
    }

    /**
     * On an axis where the view is larger than the screen, any gap at an edge is removed. On an
     * axis where it is smaller, the view is centred only if it sticks out. For example, a width of
     * 800 at l = -100 on a 1080 screen becomes l = 140 and r = 940.
     */
    private void weltTreatment(View v) {
        int l = v.getLeft();
        int t = v.getTop();
        int r = v.getRight();
        int b = v.getBottom();

        if (v.getWidth() > screenWidth) { // 处理X轴
            if (l >= 0) { // 靠左，不再移动
                l = 0;
                r = v.getWidth();
            } else if (r <= screenWidth) { // 靠右，不再移动
                r = screenWidth;
                l = screenWidth - getWidth();
            }
        } else {
            if (l >= 0 && r <= screenWidth) {
                //不移动
                l = v.getLeft();
                r = v.getRight();
            } else {
                l = (screenWidth - v.getWidth()) / 2;
                r = l + v.getWidth();
            }
        }

        if (v.getHeight() > screenHeight) { // 处理Y轴
            if (t >= 0) { // 靠上，不再移动
                t = 0;
                b = v.getHeight();
            } else if (b <= screenHeight) { // 靠下，不再移动
                b = screenHeight;
                t = screenHeight - getHeight();
            }
        } else {  // 不移动
            if (t >= 0 && b <= screenHeight) {
                t = v.getTop();
                b = v.getBottom();
            } else {
                t = (screenHeight - v.getHeight()) / 2;
                b = t + v.getHeight();
            }
        }
        v.layout(l, t, r, b);
    }

    private Paint mClickPaint;

    /**
     * Draws three concentric circles with the shared mClickPaint, resetting width and style before
     * each. With mClickWidth 40, the radii are 25 (stroke 10), 21 (stroke 2, since 40/32 is 1 in
     * integer division) and a filled 20.
     */
    public void drawClickPoint(Canvas canvas) {
        int cX = (int) mClickPoint.x;
        int cY = (int) mClickPoint.y;
        //draw circle1
        mClickPaint.setStrokeWidth(mClickWidth / 4);
        mClickPaint.setStyle(Paint.Style.STROKE);
        mClickPaint.setColor(0xaa666666);
        drawCircle(canvas, cX, cY, mClickWidth / 2 + mClickWidth / 8, mClickPaint);
        //draw circle2
        mClickPaint.setStrokeWidth(mClickWidth / 16);
        mClickPaint.setStyle(Paint.Style.STROKE);
        mClickPaint.setColor(0xaaffffff);
        drawCircle(canvas, cX, cY, mClickWidth / 2 + mClickWidth / 32, mClickPaint);
        //draw circle3
        mClickPaint.setStyle(Paint.Style.FILL);
        mClickPaint.setColor(0x00364bec);
        drawCircle(canvas, cX, cY, mClickWidth / 2, mClickPaint);

    }


    public static void drawCircle(Canvas canvas, float x, float y, float radius, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
    }


    /**
     * The current event point in view-local pixels is divided by currentScale. touchListener must
     * be set, as it is not null-checked.
     */
    private void doLongClickAfterMove(MotionEvent event) {

        float[] o = calcOriginalLocation(currentScale, event.getX(), event.getY());
        touchListener.longClickAfterMove(o[0], o[1]);
    }

    private void doLongClickAndMove(final View v, final MotionEvent event) {
        float[] o = calcOriginalLocation(currentScale, event.getX(), event.getY());
        touchListener.longClickAndMove(o[0], o[1], v.getLeft(), v.getTop());

    }

    /**
     * The broadcast carries the tap in parent coordinates, found by adding the view's left and top
     * to the local point. The listener gets the local point divided by the zoom: at scale 2, x =
     * 300 is reported as 150.
     */
    private void doClick(View v) {
        float pX = x + v.getLeft();
        float pY = y + v.getTop();
        Intent intent = new Intent("action_view_point");
        intent.putExtra("xPoint", pX);
        intent.putExtra("yPoint", pY);
        getContext().sendBroadcast(intent);
        float[] o = calcOriginalLocation(currentScale, x, y);
        if (touchListener != null)
            touchListener.singleClick(o[0], o[1]);
    }

    /**
     * Runs on the UI thread and sends the same payload as a click.
     */
    private void doLongPress(View v) {
        float pX = x + v.getLeft();
        float pY = y + v.getTop();
        Intent intent = new Intent("action_view_point");
        intent.putExtra("xPoint", pX);
        intent.putExtra("yPoint", pY);
        getContext().sendBroadcast(intent);
        float[] o = calcOriginalLocation(currentScale, x, y);
        // Unlike a tap, the long press goes to longClick, not singleClick.
        if (touchListener != null)
            touchListener.longClick(o[0], o[1]);
    }

    /**
     * Draws only the background, so strokes and photos in curSketchData appear only when
     * drawRecord runs, as it does inside getResultBitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        drawBackground(canvas);

    }

    public void drawBackground(Canvas canvas) {
        // drawColor uses SRC_OVER blending, under which a fully transparent colour leaves the
        // existing pixels unchanged.
        canvas.drawColor(android.graphics.Color.TRANSPARENT);
    }

    private static final float SCALE_MIN = 1.0f;

    /**
     * tempBitmap is rebuilt from scratch on every drawRecord. tempHoldBitmap accumulates strokes
     * flattened past the undo limit. Both are created at the view size on first use, in ARGB_4444,
     * and erase and clearAllItem free them.
     */
    public Canvas tempCanvas;
    public Bitmap tempBitmap;

    public Canvas tempHoldCanvas;
    public Bitmap tempHoldBitmap;

    public void drawRecord(Canvas canvas) {
        if (curSketchData == null)
            return;
        // Photos go straight onto the target canvas in list order, so later entries cover earlier
        // ones and all strokes are drawn above them. Null entries are skipped, but each remaining
        // entry needs a non-null bitmap.
        for (PhotoRecord pRecord : curSketchData.photoRecordList) {
            if (pRecord == null) continue;
            LogUtils.d(getClass().getSimpleName(), "drawRecord" + pRecord.bitmap.toString());
            canvas.drawBitmap(pRecord.bitmap, pRecord.matrix, null);
        }
        if (tempBitmap == null) {
            tempBitmap = Bitmap.createBitmap(this.getWidth(),
                    this.getHeight(), Bitmap.Config.ARGB_4444);
            tempCanvas = new Canvas(tempBitmap);
        }

        //离屏的东西
        if (tempHoldBitmap == null) {
            tempHoldBitmap = Bitmap.createBitmap(this.getWidth(),
                    this.getHeight(), Bitmap.Config.ARGB_4444);
            tempHoldCanvas = new Canvas(tempHoldBitmap);
        }
        // 超出撤销上限的记录画到离屏画布上
        while (curSketchData.strokeRecordList.size() > undoConuntMax) {
            List<StrokeRecord> describsList = curSketchData.strokeRecordList.get(0);
            if (describsList.size() > 0 && describsList.get(0).mode == 1) {
                curSketchData.strokeRecordList.remove(0);
                continue;
            }
            for (StrokeRecord strokeRecord : describsList) {
                if (strokeRecord.type == StrokeRecord.STROKE_TYPE_ERASER) {
                    tempHoldCanvas.drawPath(strokeRecord.path, strokeRecord.paint);
                } else if (strokeRecord.type == StrokeRecord.STROKE_TYPE_DRAW) {
                    tempHoldCanvas.drawPath(strokeRecord.path, strokeRecord.paint);
                } else if (strokeRecord.type == StrokeRecord.STROKE_TYPE_LINE) {
                    tempHoldCanvas.drawPath(strokeRecord.path, strokeRecord.paint);
                } else if (strokeRecord.type == StrokeRecord.STROKE_TYPE_CIRCLE) {
                    tempHoldCanvas.drawOval(strokeRecord.rect, strokeRecord.paint);
                } else if (strokeRecord.type == StrokeRecord.STROKE_TYPE_RECTANGLE) {
                    tempHoldCanvas.drawRect(strokeRecord.rect, strokeRecord.paint);
                } else if (strokeRecord.type == StrokeRecord.STROKE_TYPE_TEXT) {
                    if (strokeRecord.text != null) {
                        // StaticLayout always draws at the canvas origin, so the canvas is moved
                        // to the text offset, drawn and moved back.
                        StaticLayout layout = new StaticLayout(
                                strokeRecord.text,
                                strokeRecord.textPaint,
                                strokeRecord.textWidth,
                                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
                                true);
                        tempHoldCanvas.translate(strokeRecord.textOffX,
                                strokeRecord.textOffY);
                        layout.draw(tempHoldCanvas);
                        tempHoldCanvas.translate(-strokeRecord.textOffX,
                                -strokeRecord.textOffY);
                    }
                }
                curSketchData.strokeRecordList.remove(0);
            }
        }
        //更新background
        clearCanvas(tempCanvas);
        tempCanvas.drawColor(android.graphics.Color.TRANSPARENT);
        tempCanvas.drawBitmap(tempHoldBitmap, new Rect(0, 0, tempHoldBitmap.getWidth(), tempHoldBitmap.getHeight()), new Rect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight()), null);

        for (List<StrokeRecord> itemData : curSketchData.strokeRecordList) {
            // Groups whose first record is mode 1 are cleared content that undo may restore, so
            // they are not drawn.
            if (itemData.size() > 0 && itemData.get(0).mode == 1) {
                continue;
            }
            for (StrokeRecord strokeRecord : itemData) {
                if (strokeRecord.type == StrokeRecord.STROKE_TYPE_ERASER) {
                    tempCanvas.drawPath(strokeRecord.path, strokeRecord.paint);
                    // Eraser paints carry a CLEAR xfermode, so drawing them into the held layer as
                    // well removes flattened strokes beneath. That removal is written into
                    // tempHoldBitmap itself.
                    tempHoldCanvas.drawPath(strokeRecord.path, strokeRecord.paint);
                } else if (strokeRecord.type == StrokeRecord.STROKE_TYPE_DRAW) {
                    tempCanvas.drawPath(strokeRecord.path, strokeRecord.paint);
                } else if (strokeRecord.type == StrokeRecord.STROKE_TYPE_LINE) {
                    tempCanvas.drawPath(strokeRecord.path, strokeRecord.paint);
                } else if (strokeRecord.type == StrokeRecord.STROKE_TYPE_CIRCLE) {
                    tempCanvas.drawOval(strokeRecord.rect, strokeRecord.paint);
                } else if (strokeRecord.type == StrokeRecord.STROKE_TYPE_RECTANGLE) {
                    tempCanvas.drawRect(strokeRecord.rect, strokeRecord.paint);
                } else if (strokeRecord.type == StrokeRecord.STROKE_TYPE_TEXT) {
                    if (strokeRecord.text != null) {
                        StaticLayout layout = new StaticLayout(
                                strokeRecord.text,
                                strokeRecord.textPaint,
                                strokeRecord.textWidth,
                                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
                                true);
                        tempCanvas.translate(strokeRecord.textOffX,
                                strokeRecord.textOffY);
                        layout.draw(tempCanvas);
                        tempCanvas.translate(-strokeRecord.textOffX,
                                -strokeRecord.textOffY);
                    }
                }
            }
        }
        // The composite is scaled from the temp bitmap's size onto the whole target canvas.
        canvas.drawBitmap(tempBitmap, new Rect(0, 0, tempCanvas.getWidth(), tempCanvas.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);

    }

    /**
     * CLEAR sets every pixel to transparent whatever the paint colour. The second setXfermode only
     * changes this local paint.
     */
    public void clearCanvas(Canvas canvas) {
        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public void setProInfo(ProBufHelper proInfo) {
        this.mProBufferHelper = proInfo;
    }

    public ProBufHelper getProInfo() {
        return mProBufferHelper;
    }
    /**
     * The record for the latest stroke gesture. touch_up reads its uId, so touch_up must follow a
     * touch_down.
     */
    public StrokeRecord curStrokeRecord;
    public Path strokePath;
    public PhotoRecord curPhotoRecord;

    /**
     * Calls touchListener.onDismiss without a null check. Starting a stroke empties the redo list,
     * so a new stroke discards redo history. Each gesture gets its own single-record group.
     */
    public void touch_down() {
        touchListener.onDismiss();
        this.downX = curX;
        this.downY = curY;
        if (curSketchData.editMode == EDIT_STROKE) {
            curSketchData.strokeRedoList.clear();
            ListstrokeRecord = new ArrayList<>();
            curStrokeRecord = new StrokeRecord(curSketchData.strokeType);
            curStrokeRecord.uId = UUID.randomUUID().toString();

            strokePaint.setAntiAlias(true);
            if (curSketchData.strokeType == StrokeRecord.STROKE_TYPE_ERASER) {
                // Under CLEAR the paint colour has no effect, so the white colour set below for
                // the eraser is irrelevant to what it removes.
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                strokePaint.setXfermode(null);
            }

            if (curSketchData.strokeType == StrokeRecord.STROKE_TYPE_ERASER) {
                // 擦除
                strokePath = new Path();
                strokePath.moveTo(downX, downY);
                strokePaint.setColor(android.graphics.Color.WHITE);
                strokePaint.setStrokeWidth(eraserSize);
                curStrokeRecord.paint = new Paint(strokePaint);
                curStrokeRecord.path = strokePath;
            } else if (curSketchData.strokeType == StrokeRecord.STROKE_TYPE_DRAW ||
                    curSketchData.strokeType == StrokeRecord.STROKE_TYPE_LINE) {
                strokePath = new Path();
                strokePath.moveTo(downX, downY);
                curStrokeRecord.path = strokePath;
                strokePaint.setColor(strokeRealColor);
                strokePaint.setStrokeWidth(strokeSize);
                curStrokeRecord.paint = new Paint(strokePaint);
                curStrokeRecord.uId = UUID.randomUUID().toString();
                // 发送落笔数据
                Wxshare.PenData.Builder pb = Wxshare.PenData.newBuilder();
                pb.setColor(ColorUtil.int2Hex(strokeRealColor));
                pb.setUuid(curStrokeRecord.uId);

                // Outgoing coordinates are divided by the zoom, then shifted by half the default
                // size. At scale 2, with downX 1200 and mW 500, the packet carries x = 100.
                float[] p = calcOriginalLocation(currentScale, downX, downY);
                pb.setX(p[0] - mW);
                pb.setY(p[1] - mH);
                pb.setMousetype(SignalType.PEN_DOWN);
                pb.setWidth(strokeSize);
                pb.setId(10);
                pb.setPen(true);
                mProBufferHelper.setToSVPenData(pb, 0);
            } else if (curSketchData.strokeType == StrokeRecord.STROKE_TYPE_CIRCLE ||
                    curSketchData.strokeType == StrokeRecord.STROKE_TYPE_RECTANGLE) {
                // Starts as a zero-size rect at the down point, and touch_move grows it.
                RectF rectF = new RectF(downX, downY, downX, downY);
                curStrokeRecord.rect = rectF;
                strokePaint.setColor(strokeRealColor);
                strokePaint.setStrokeWidth(strokeSize);
                curStrokeRecord.paint = new Paint(strokePaint);
            } else if (curSketchData.strokeType == StrokeRecord.STROKE_TYPE_TEXT) {
                curStrokeRecord.textOffX = (int) (downX);
                curStrokeRecord.textOffY = (int) (downY);
                TextPaint textPaint = new TextPaint();
                textPaint.setColor(strokeRealColor);
                curStrokeRecord.textPaint = textPaint;
                return;
            }
            // The group becomes the newest entry in the undo list, and undoListener.addData is
            // notified after it is added.
            curStrokeRecord.isShow = true;
            ListstrokeRecord.add(curStrokeRecord);
            curSketchData.strokeRecordList.add(ListstrokeRecord);
            if (undoListener != null)
                undoListener.addData();

        }
    }

    /**
     * Freehand paths curve through the previous point to the midpoint of the previous and current
     * points. For example, pre (100,100) and cur (120,110) end at (110,105). Only freehand strokes
     * send PEN_MOVE packets.
     */
    public void touch_move() {
        if (curSketchData.editMode == EDIT_STROKE) {
            if (curSketchData.strokeType == StrokeRecord.STROKE_TYPE_ERASER) {
                strokePath.quadTo(preX, preY, (curX + preX) / 2, (curY + preY) / 2);
            } else if (curSketchData.strokeType == StrokeRecord.STROKE_TYPE_DRAW) {

                strokePath.quadTo(preX, preY, (curX + preX) / 2,
                        (curY + preY) / 2);
                Wxshare.PenData.Builder pb = Wxshare.PenData.newBuilder();
                pb.setColor(ColorUtil.int2Hex(strokeRealColor));
                pb.setUuid(curStrokeRecord.uId);

                float[] p = calcOriginalLocation(currentScale, (curX + preX) / 2,
                        (curY + preY) / 2);

                pb.setX(p[0] - mW);
                pb.setY(p[1] - mH);
                pb.setMousetype(SignalType.PEN_MOVE);     //middle
                pb.setWidth(strokeSize);
                pb.setId(10);
                pb.setPen(true);

                mProBufferHelper.setToSVPenData(pb, 0);
            } else if (curSketchData.strokeType == StrokeRecord.STROKE_TYPE_LINE) {
                // Straight lines are rebuilt on each move, so the path always holds just the
                // segment from the down point to the finger.
                strokePath.reset();
                strokePath.moveTo(downX, downY);
                strokePath.lineTo(curX, curY);
            } else if (curSketchData.strokeType == StrokeRecord.STROKE_TYPE_CIRCLE ||
                    curSketchData.strokeType == StrokeRecord.STROKE_TYPE_RECTANGLE) {
                RectF rect = curStrokeRecord.rect;
                float a = downX;
                float b = curX;
                // min and max keep the rect valid whichever way the finger drags. For example,
                // down (200,200) and cur (150,260) give (150,200,200,260).
                float left = (a < b) ? a : b;
                a = downY;
                b = curY;
                float top = (a < b) ? a : b;
                a = downX;
                b = curX;
                float right = (a > b) ? a : b;
                a = downY;
                b = curY;
                float bottom = (a > b) ? a : b;
                rect.set(left, top, right, bottom);
            }
        }
        preX = curX;
        preY = curY;
    }

    /**
     * Sends PEN_UP for every stroke type, at the midpoint of the last two points, using the
     * current zoom and the centre offset.
     */
    public void touch_up() {
        Wxshare.PenData.Builder pb = Wxshare.PenData.newBuilder();
        pb.setColor(ColorUtil.int2Hex(strokeRealColor));
        pb.setUuid(curStrokeRecord.uId);

        float[] p = calcOriginalLocation(currentScale, (curX + preX) / 2,
                (curY + preY) / 2);

        pb.setX(p[0] - mW);
        pb.setY(p[1] - mH);
        pb.setMousetype(SignalType.PEN_UP);
        pb.setWidth(strokeSize);
        pb.setId(10);
        pb.setPen(true);
        mProBufferHelper.setToSVPenData(pb, 0);
    }

    public Bitmap getResultBitmap() {
        return getResultBitmap(null);
    }

    /**
     * The bitmap is mWidth by mHeight, so the view must be measured first, because
     * Bitmap.createBitmap rejects a zero size. RGB_565 has no alpha channel. The optional markBM
     * is drawn last at the origin, above everything else.
     */
    public Bitmap getResultBitmap(Bitmap markBM) {
        Bitmap mBackgroundBM = Bitmap.createBitmap(this.mWidth,
                this.mHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mBackgroundBM);
        drawBackground(canvas);
        drawRecord(canvas);
        if (markBM != null) {
            canvas.drawBitmap(markBM, 0, 0, null);
        }
        canvas.save();
        canvas.restore();
        return BitmapUtils.createBitmapThumbnail(mBackgroundBM, true, 800, 1280);
    }


    public boolean isUndo() {
        if (curSketchData.strokeRecordList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If the newest group is a clear marker (mode 1), each of its records is re-added as its own
     * mode-2 group. Earlier non-zero-mode groups with the same uId are removed, and the group at
     * index 0 then moves to the redo list. Otherwise the newest group simply moves to the redo
     * list. Any exception shows a toast instead of propagating.
     */
    public void undo() {
        try {
            if (curSketchData.strokeRecordList.size() > 0) {
                List<StrokeRecord> describsList = curSketchData.strokeRecordList.get(curSketchData.strokeRecordList.size() - 1);
                if (describsList.get(0).mode == 1) {
                    int count = curSketchData.strokeRecordList.size();
                    for (StrokeRecord itemData : describsList) {
                        ListstrokeRecord = new ArrayList<>();
                        StrokeRecord strokeRecord = new StrokeRecord(itemData.type);
                        strokeRecord.mode = 2;
                        strokeRecord.isClear = itemData.isClear;
                        strokeRecord.isShow = itemData.isShow;
                        strokeRecord.paint = itemData.paint;
                        strokeRecord.path = itemData.path;
                        strokeRecord.rect = itemData.rect;
                        strokeRecord.text = itemData.text;
                        strokeRecord.textPaint = itemData.textPaint;
                        strokeRecord.uId = itemData.uId;
                        strokeRecord.textOffX = itemData.textOffX;
                        strokeRecord.textOffY = itemData.textOffY;
                        strokeRecord.textWidth = itemData.textWidth;
                        ListstrokeRecord.add(strokeRecord);
                        // Scans from the second-newest group down to index 0 and compares each
                        // group's first record by uId.
                        for (int i = curSketchData.strokeRecordList.size() - 1; i > 0; i--) {
                            List<StrokeRecord> desc = curSketchData.strokeRecordList.get(i - 1);
                            if (desc.get(0).mode != 0 && desc.get(0).uId.equals(strokeRecord.uId)) {
                                curSketchData.strokeRecordList.remove(i - 1);
                            }
                        }
                        curSketchData.strokeRecordList.add(ListstrokeRecord);
                    }


                    curSketchData.strokeRedoList.add(curSketchData.strokeRecordList.get(0));
                    curSketchData.strokeRecordList.remove(0);

                } else {
                    curSketchData.strokeRedoList.add(curSketchData.strokeRecordList.get(curSketchData.strokeRecordList.size() - 1));
                    curSketchData.strokeRecordList.remove(curSketchData.strokeRecordList.size() - 1);
                }
                invalidate();
            }
        } catch (Exception e) {
            ToastUtils.showToast(mContext, "未知错误");
        }
    }

    /**
     * Moves the newest redo group back to the end of the record list. It redraws even when nothing
     * was moved.
     */
    public void redo() {
        try {
            if (curSketchData.strokeRedoList.size() > 0) {
                curSketchData.strokeRecordList.add(curSketchData.strokeRedoList.get(curSketchData.strokeRedoList.size() - 1));
                curSketchData.strokeRedoList.remove(curSketchData.strokeRedoList.size() - 1);
            }
            invalidate();
        } catch (Exception e) {
            ToastUtils.showToast(mContext, "未知错误");
        }

    }

    public boolean isRedo() {
        if (curSketchData.strokeRedoList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null-safe for the list only. curSketchData itself must already be set.
     */
    public int getRedoCount() {
        return curSketchData.strokeRedoList != null ? curSketchData.strokeRedoList.size() : 0;
    }

    /**
     * Counts stroke groups plus photos, and gives 0 if either list is null.
     */
    public int getRecordCount() {
        if (curSketchData.strokeRecordList != null && curSketchData.photoRecordList != null) {
            return curSketchData.strokeRecordList.size() + curSketchData.photoRecordList.size();
        } else {
            return 0;
        }
    }

    public int getStrokeRecordCount() {
        return curSketchData.strokeRecordList != null ? curSketchData.strokeRecordList.size() : 0;
    }


    /**
     * Recycled bitmaps cannot be drawn again, so every list that refers to them is emptied as
     * well. The off-screen layers are recreated by the next drawRecord, and any pending long-press
     * timer is cancelled.
     */
    public void erase() {
        for (PhotoRecord photoRecord : curSketchData.photoRecordList) {
            if (photoRecord == null)
                continue;
            if (photoRecord.bitmap != null && !photoRecord.bitmap.isRecycled()) {
                photoRecord.bitmap.recycle();
                photoRecord.bitmap = null;
            }
        }

        if (curSketchData.backgroundBM != null && !curSketchData.backgroundBM.isRecycled()) {
            curSketchData.backgroundBM.recycle();
            curSketchData.backgroundBM = null;
        }

        curSketchData.strokeRecordList.clear();
        curSketchData.photoRecordList.clear();
        curSketchData.strokeRedoList.clear();
        curPhotoRecord = null;

        tempCanvas = null;
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
        //离屏的东西
        tempHoldCanvas = null;
        if (tempHoldBitmap != null) {
            tempHoldBitmap.recycle();
            tempHoldBitmap = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }

        System.gc();
        invalidate();
    }

    /**
     * Does nothing if the newest group is already a clear marker. Otherwise the first record of
     * every group is marked mode 1, and the whole list is replaced by one group holding those
     * records. drawRecord skips that group, so the sketch looks empty while undo can still restore
     * it.
     */
    public void clear() {
        if (curSketchData.strokeRecordList != null) {
            if (curSketchData.strokeRecordList.size() > 0) {

                List<StrokeRecord> describsList = curSketchData.strokeRecordList.get(curSketchData.strokeRecordList.size() - 1);
                if (describsList.get(0).mode == 1) {
                    return;
                }
                ListstrokeRecord = new ArrayList<>();
                for (List<StrokeRecord> itemData : curSketchData.strokeRecordList) {
                    itemData.get(0).mode = 1;
                    ListstrokeRecord.add(itemData.get(0));
                    // Each group is emptied in place, so any other reference to the same list
                    // object also sees it empty.
                    itemData.clear();
                }
                curSketchData.strokeRecordList.clear();
                curSketchData.strokeRecordList.add(ListstrokeRecord);
                invalidate();
            }
        }
    }

    /**
     * Like erase, but it also empties each inner group list, including redo groups. It leaves the
     * background bitmap and the long-press timer alone.
     */
    public void clearAllItem() {
        for (PhotoRecord photoRecord : curSketchData.photoRecordList) {
            if (photoRecord == null)
                continue;
            if (photoRecord.bitmap != null && !photoRecord.bitmap.isRecycled()) {
                photoRecord.bitmap.recycle();
                photoRecord.bitmap = null;
            }
        }

        for (List<StrokeRecord> strokeRecord : curSketchData.strokeRecordList) {
            strokeRecord.clear();
        }

        for (List<StrokeRecord> strokeRecord : curSketchData.strokeRedoList) {
            strokeRecord.clear();
        }

        curSketchData.strokeRecordList.clear();
        curSketchData.photoRecordList.clear();
        curSketchData.strokeRedoList.clear();
        curPhotoRecord = null;

        tempCanvas = null;
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
        //离屏的东西
        tempHoldCanvas = null;
        if (tempHoldBitmap != null) {
            tempHoldBitmap.recycle();
            tempHoldBitmap = null;
        }

        invalidate();

    }

    /**
     * Called at each stroke-mode ACTION_DOWN so that an open keyboard closes when drawing starts.
     */
    private void hideSystemSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * setCurPhotoRecord(null) appends a null entry to the photo list. drawRecord, erase and
     * clearAllItem skip null entries.
     */
    public void removeCurrentPhotoRecord() {
        curSketchData.photoRecordList.remove(curPhotoRecord);
        setCurPhotoRecord(null);
    }

    public void setBackgroundByBitmap(Bitmap curBitmap) {
        curSketchData.backgroundBM = curBitmap;
        // curBitmap must be non-null. The destination rect uses the last measured size, which is 0
        // by 0 before the first measure.
        backgroundSrcRect = new Rect(0, 0, curSketchData.backgroundBM.getWidth(), curSketchData.backgroundBM.getHeight());
        backgroundDstRect = new Rect(0, 0, mWidth, mHeight);
        invalidate();
    }

    /**
     * Centres the bitmap using integer halves. In a 1000x600 view, a 400x200 bitmap is translated
     * by (300,200). The record is not added to the photo list here.
     */
    public PhotoRecord initPhotoRecord(Bitmap bitmap) {
        PhotoRecord currentPhotoRecord = new PhotoRecord();
        currentPhotoRecord.bitmap = bitmap;
        currentPhotoRecord.photoRectSrc = new RectF(0, 0, currentPhotoRecord.bitmap.getWidth(), currentPhotoRecord.bitmap.getHeight());
        currentPhotoRecord.matrix = new Matrix();
        currentPhotoRecord.matrix.postTranslate(getWidth()/2 - bitmap.getWidth()/2,
                getHeight()/2 - bitmap.getHeight()/2);
        return currentPhotoRecord;
    }

    /**
     * Only location[0] and location[1] are read, as the top-left translation in view pixels.
     */
    public PhotoRecord initPhotoRecord(Bitmap bitmap, int[] location) {
        PhotoRecord currentPhotoRecord = new PhotoRecord();
        currentPhotoRecord.bitmap = bitmap;
        currentPhotoRecord.photoRectSrc = new RectF(0, 0, currentPhotoRecord.bitmap.getWidth(), currentPhotoRecord.bitmap.getHeight());
        currentPhotoRecord.matrix = new Matrix();
        currentPhotoRecord.matrix.postTranslate(location[0], location[1]);
        return currentPhotoRecord;
    }

    /**
     * Removing and then re-adding moves the record to the end of the list, so drawRecord paints it
     * above every other photo.
     */
    public void setCurPhotoRecord(PhotoRecord photoRecord) {
        curSketchData.photoRecordList.remove(photoRecord);
        curSketchData.photoRecordList.add(photoRecord);
        this.curPhotoRecord = photoRecord;
        invalidate();
    }

    public void setEditMode(int editMode) {
        this.curSketchData.editMode = editMode;
        invalidate();
    }

    /**
     * Click callbacks receive coordinates with the zoom divided out.
     */
    public interface TouchListener {
        /**
         * Called at the start of every stroke-mode touch, with no null check on the listener.
         */
        void onDismiss();

        void singleClick(float x, float y);

        /**
         * Receives currentScale before touchMove clamps it to the range 1.0 to SCALE_MAX.
         */
        void moveView(float currentScale, int maxWidth, int maxHeight);

        /**
         * lastScale is the scale reached by the previous zoom step, and scale is the current ratio
         * against the first two-finger distance.
         */
        void zoomView(int oriLeft, int oriRight, int oriTop, int oriBottom, int currentWidth, float lastScale, float scale);

        /**
         * lastX and lastY are the previous raw point, and x and y are the new raw point, so the
         * difference is this step's drag delta.
         */
        void dragView(int lastX, int lastY, float currentScale, float x, float y);

        /**
         * left and top are the view's current position in its parent. x and y are already divided
         * by the zoom.
         */
        void longClickAndMove(float x, float y, float left, float top);

        void longClickAfterMove(float x, float y);

        void longClick(float x, float y);

    }

    /**
     * Null-checked before tap, long-press, zoom, drag and move callbacks. Not checked before
     * onDismiss, longClickAndMove or longClickAfterMove, so it must be set before those paths run.
     */
    private TouchListener touchListener;

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * 把相对于scaled_view的坐标转成对于photo的真实坐标
     *
     * @param scaleRatio 放大倍数
     * @param x          相对于scaled_view的x坐标
     * @param y          相对于scaled_view的y坐标
     */
    private float[] calcOriginalLocation(float scaleRatio, float x, float y) {
        // No offset is subtracted, because event coordinates are already local to the scaled view.
        // At scale 2.0, the point (300,500) maps to (150,250).
        return new float[]{x / scaleRatio, y / scaleRatio};
    }

    public void draw_down(Wxshare.PenData pb) {

    }

    public void draw_move(Wxshare.PenData pb) {

    }

    public void draw_up(Wxshare.PenData pb) {
    }

}
