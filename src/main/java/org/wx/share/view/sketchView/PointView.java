/*
 * Draws a fading tap marker: a filled dot inside a widening, fading ring, centred on a point sent
 * by broadcast. While the view is attached, it listens for "action_view_point" intents, whose
 * "xPoint" and "yPoint" extras (0 when absent) set the centre. Each intent resets the sizes and
 * alpha and starts the animation. flushPaint advances one frame and reschedules itself every 35 ms
 * through the main-thread handler until the ring's alpha falls to 25 or below, then hides both
 * circles. onDraw only paints the current state.
 */
package org.wx.share.view.sketchView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class PointView extends View {

    private float x, y;
    private int radiusWave;
    private float radiusPoint;
    private Paint paintPoint;
    private Paint paintWave;
    private int alphaWave;
    private int mohufanwei = 8;

    public PointView(Context context) {
        super(context);
        initPaint();
    }

    public PointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paintPoint = new Paint();
        paintPoint.setStyle(Paint.Style.FILL);
        paintPoint.setColor(Color.parseColor("#FF0000"));
        paintPoint.setAntiAlias(true);
        // radiusPoint and radiusWave are still 0 here, so both widths start at 0; with FILL style
        // the stroke width does not change the drawn circles.
        paintPoint.setStrokeWidth(radiusPoint / 2);

        paintWave = new Paint();
        paintWave.setStyle(Paint.Style.FILL);
        paintWave.setColor(Color.parseColor("#BBCFFC"));
        paintWave.setAntiAlias(true);
        paintWave.setStrokeWidth(radiusWave / 2);
        paintWave.setAlpha(alphaWave);
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_view_point");
        getContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_view_point")) {
                float poiX = intent.getFloatExtra("xPoint", 0.0f);
                float poiY = intent.getFloatExtra("yPoint", 0.0f);

                radiusPoint = 25;
                radiusWave = 35;
                alphaWave = 255;

                x = poiX;
                y = poiY;
                Log.e("hwk", "点击了-----------" + x + "   " + y);
                // Dropping pending frames restarts the animation from the new values instead of
                // running two frame chains at once.
                handler.removeMessages(0);
                flushPaint();
            }
        }
    };

    /**
     * Registered while the view is in a window; onDetachedFromWindow unregisters it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerBoradcastReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBroadcastReceiver != null) {
            getContext().unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Bound to the main looper so flushPaint and invalidate run on the UI thread; message 0 is the
     * only one sent.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            flushPaint();
        }
    };

    private void flushPaint() {

        // Per frame the dot shrinks 1.5 px, the ring grows 3 px and alpha drops 20. From 255 the
        // twelfth frame reaches 15 and stops, leaving dot radius 7 and ring radius 71, after about
        // 11 × 35 = 385 ms.
        radiusPoint = radiusPoint - 1.5f;
        radiusWave = radiusWave + 3;
        alphaWave = alphaWave - 20;
        // On the last frame both paints go fully transparent and no further message is queued, so
        // the marker vanishes until the next broadcast.
        if (alphaWave <= 25) {
            alphaWave = 0;
            paintWave.setStrokeWidth(radiusWave / 2);
            paintWave.setAlpha(alphaWave);
            paintPoint.setStrokeWidth(radiusPoint / 2);
            paintPoint.setAlpha(0);
            invalidate();
        } else {
            paintWave.setStrokeWidth(radiusWave / 2);
            paintWave.setAlpha(alphaWave);
            paintPoint.setStrokeWidth(radiusPoint / 2);
            paintPoint.setAlpha(255);
            invalidate();
            handler.sendEmptyMessageDelayed(0, 35);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is drawn first so the dot stays on top of it.
        canvas.drawCircle(x, y, radiusWave, paintWave);
        canvas.drawCircle(x, y, radiusPoint, paintPoint);
    }
}
