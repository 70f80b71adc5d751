/*
 * Turns touches on the view into mouse-style events for a TouchListener: taps, long presses, moves
 * after a long press, and relative drag steps. onTouchEvent runs a small state machine over
 * currentTouchMode, isCick and isLongClick. Each ACTION_DOWN starts a Timer that posts the long
 * press to the UI thread after LONGPRESSTIME ms, unless a lift, a cancel, a second finger or a
 * move beyond mohufanwei px clears isCick first. Tap positions pass through calcOriginalLocation,
 * while drags report raw screen deltas from the previous event. touchListener is used without a
 * null check, so setTouchListener must be called before the first touch.
 */
package org.wx.share.view.sketchView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import org.wx.share.utils.LogUtils;
import org.wx.share.utils.UIUtil;

public class  MyMouseView extends View {

    /**
     * 缩放最大比例
     */

    public static final float SCALE_MAX = 4.0f;

    private Context mContext;
    private Paint mPaint;

    private Canvas canvas;

     /**
      * Modes are only compared for equality: TOUCH_ONE is set on the first finger, TOUCH_TWO once
      * a second lands, and TOUCH_NONE after a cancel, a two-finger lift or any other action.
      */
     private static final int TOUCH_NONE = 0x0;
     private static final int TOUCH_ONE = 0x20;
     private static final int TOUCH_TWO = 0x21;

    private        int screenWidth,screenHeight; 
    private        int defauleWidth,defauleHeight;
    private        int currentWidth,currentHeight;
    private        int maxWidth,maxHeight;

    private       int oriLeft,oriRight,oriTop,oriBottom;
    private       int targetWidth,targetHeight;
    /**
     * Raw screen position of the previous drag point; set on ACTION_DOWN and advanced by
     * touchDrag, so each mouseMove carries only the step since the last event.
     */
    private     int          lastX,lastY;        
    private     float lastScale = 1.0f;         //上次缩放比例
    private     float currentScale = 1.0f;   //当前缩放比例
    private static final float SCALE_MIN = 1.0f;    //缩放最小比例

    //判断是否按下的timer
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Cleared by a move, a second finger, a cancel, a lift or the long press itself; the click on
     * lift and the posted long press both need it true, so one press yields at most one of them.
     */
    private boolean isCick = true;      //是否单击
    private boolean isLongClick = false;        //是否长按
    private static final int LONGPRESSTIME = 1000;

    //触摸部分
    private View touchView;

    private PointF mDownPoint;
    /**
     * Finger distance from the first two-finger move; zero means not yet captured, and down,
     * second-finger down and lift reset it.
     */
    private float       baseValue;
    private                int currentTouchMode = TOUCH_NONE;

    /**
     * 如果移动小于该值按单击算，该值单位为 px
     */
    private int mohufanwei = 8;

    /**
     * View-local position of the first finger at ACTION_DOWN; click and long press report this
     * point, not where the finger lifts.
     */
    private float x,y;

    public MyMouseView(Context context) {
        super(context);
        init(context);
    }

    public MyMouseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        mPaint = new Paint();
        touchView = this;
        // Target width is taken from the same call as the default width, so the ratio is 1.
        defauleWidth = UIUtil.getWidthAndHeightToSize(context)[0];
        targetWidth = defauleWidth;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits so ACTION_POINTER_DOWN matches whichever finger
        // lands second.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //记录起始坐标
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                currentTouchMode = TOUCH_ONE;
                baseValue = 0;
                lastScale = SCALE_MIN;

                x = event.getX();
                y = event.getY();

                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread, and posts the long press to the UI thread;
                        // there it fires only if no lift, move or second finger has ended the
                        // click first.
                        timerTask.cancel();
                        timer.cancel();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCick) return;
                                isCick = false;
                                isLongClick = true;
                                doLongPress();
                            }
                        });
                    }
                };
                isCick = true;
                isLongClick = false;
                // The task cancels itself and the timer on its first run, so only the
                // LONGPRESSTIME delay matters and the one-day period never repeats it.
                timer.schedule(timerTask, LONGPRESSTIME, 24 * 60 * 60 * 1000);
                break;
            // A second finger ends any click or pending long press for the rest of this gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
                currentTouchMode = TOUCH_TWO;
                baseValue = 0;
                lastScale = SCALE_MIN;

                isCick = false;
                isLongClick = false;
                timerTask.cancel();
                timer.cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                   //判断如果有两个手指
                   if (event.getPointerCount() == 2){
                       float x = event.getX(0) - event.getX(1);
                       float y = event.getY(0) - event.getY(1);
                       // Example: fingers at (100,100) and (130,140) give dx -30, dy -40 and
                       // distance 50.
                       float distance = (float) Math.sqrt(x * x + y * y);
                       if (baseValue == 0) {
                           baseValue = distance;
                       } else {
                           LogUtils.e("double figner: ",""+(distance - baseValue));
                           // 两指间距变化较小时按拖动处理
                           if (!(distance - baseValue >= 20 || distance - baseValue <= -20)) {
                               touchDrag(touchView,event);
                           }
                       }
                   }else {
                       //滑动不能小于该值
                       if (currentTouchMode == TOUCH_ONE &&
                               (Math.abs(x - event.getX()) > mohufanwei ||
                                       Math.abs(y - event.getY()) > mohufanwei)) {
                           isCick = false;
                           timerTask.cancel();
                           timer.cancel();

                           // After a long press, moves go out as absolute scaled positions instead
                           // of relative steps.
                           if (isLongClick) {
                               float[] ffs = calcOriginalLocation(currentScale,event.getX(),event.getY());
                               touchListener.longClickAfterMove(ffs[0],ffs[1]);
                           } else {
                               touchDrag(touchView,event);
                           }
                       }
                   }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                isCick = false;
                timerTask.cancel();
                timer.cancel();
                currentTouchMode = TOUCH_NONE;
                break;
            case MotionEvent.ACTION_UP:
                baseValue = 0;
                // Ending a two-finger gesture never fires a click.
                if (currentTouchMode == TOUCH_TWO) {
                    currentTouchMode = TOUCH_NONE;
                } else {
                    // After a long press isCick is already false, so lifting sends nothing more.
                    if (isCick) {
                        doClick(touchView);
                    }
                    isCick = false;
                    timerTask.cancel();
                    timer.cancel();
                }
                break;
            default:
                currentTouchMode = TOUCH_NONE;
                break;
        }
        // Consuming every event keeps the rest of each gesture coming to this view.
        return true;
    }


    /**
     * 处理长按
     */
    private void doLongPress() {
        float[] ffs = calcOriginalLocation(currentScale,x,y);
        touchListener.longClick(ffs[0],ffs[1]);
    }

    /**
     * 单击
     */
    private void doClick(View view) {
        view.getLeft();
        view.getTop();
        float[] ffs = calcOriginalLocation(currentScale,x,y);
        touchListener.singleClick(ffs[0],ffs[1]);
    }

    /**
     * 原地拖动
     */
    private void touchMove(View view){

    }

    /**
     * 移动
     */
    private void touchDrag(View view, MotionEvent event) {
        // Example: lastX 300 and raw x 312 give nowX 12, then lastX becomes 312, so the next step
        // starts from there.
        int nowX = (int) event.getRawX() - lastX;
        int nowY = (int) event.getRawY() - lastY;
        LogUtils.w("TAGJSJ",((int) event.getRawX())+" "+((int) event.getRawY())+" "+lastX+" "+lastY+ " " + nowX + " " + nowY );
        touchListener.mouseMove(nowX,nowY);

            //记录上一次移动的位置
            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();
    }
    /**
     *
     * 计算在原图中的原始坐标
     */
    private float[] calcOriginalLocation(float scale,float x, float y){
        // ratio is defauleWidth/targetWidth, 1 after init; with scale 2, point (200,100) maps to
        // (100,50), and at scale 1 points pass unchanged.
        float ratio = ((float)defauleWidth)/targetWidth;
        float xx = x / scale / ratio;
        float yy = y / scale / ratio;
        return new float[]{xx,yy};
    }


    /**
     * longClick, longClickAfterMove and singleClick get positions from calcOriginalLocation, while
     * mouseMove gets raw pixel deltas.
     */
    public interface TouchListener{
        void longClick(float x, float y);
        /**
         * 长按后移动
         */
        void longClickAfterMove( float x ,float y);
        /**
         * 单击
         */
        void singleClick( float x ,float y);

        /**
         * 移动
         */
        void mouseMove( float x ,float y);
    }

    private TouchListener touchListener;

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
