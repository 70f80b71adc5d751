/*
 * Keeps one Matrix that maps the drawable's pixels to view coordinates and passes it to the
 * ImageView after each change. A size change rebuilds the frame and mask and forces a new fit.
 * fitIfNeeded runs lazily from onDraw, onTouchEvent and extractBitmap. Pinches clamp the scale
 * between the fitted minimum and MAX_ZOOM times it, drags follow the fingers' centre, and both end
 * in keepFrameCovered. extractBitmap redraws the drawable through the same matrix into a bitmap
 * the size of the frame's square.
 */
package org.wx.share.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The crop view of ClipPhotoActivity: a round frame in the middle over a picture that is dragged
 * and pinched beneath it, always covering the frame. extractBitmap gives the square around the
 * frame.
 */
@SuppressLint("AppCompatCustomView")
public class RoundEditImageView extends ImageView {

    /**
     * The frame's diameter as a part of the view's shorter side.
     */
    private static final float FRAME_RATIO = 0.8f;
    /**
     * The upper bound is relative: at most 8 times the scale that just covers the frame.
     */
    private static final float MAX_ZOOM = 8f;

    private Matrix mMatrix = new Matrix();
    private RectF mFrame = new RectF();
    private Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mMaskPath = new Path();
    private ScaleGestureDetector mScaleDetector;
    /**
     * The drawable the matrix was fitted to; a new picture is fitted again.
     */
    private Drawable mFitted;
    /**
     * The scale at which the picture just covers the frame; it is the lower bound for pinches.
     */
    private float mMinScale = 1f;
    /**
     * Centre of the fingers at the previous event, in view coordinates.
     */
    private float mLastX, mLastY;
    /**
     * Number of fingers that produced mLastX/mLastY; a different count means the centre jumped.
     */
    private int mLastPointers;

    public RoundEditImageView(Context context) {
        this(context, null);
    }

    public RoundEditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image matrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        mMaskPaint.setColor(0x99000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // For example, with mMinScale 0.5 and current scale 2, a factor of 3 asks for 6,
                // which is capped at 4 (0.5 * 8). The factor actually applied is then 4 / 2 = 2.
                float target = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                float factor = target / scale;
                // Scaling about the focus point keeps the spot between the fingers still.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 1080x1920 view gives d = 864 and a frame from (108, 528) to (972, 1392).
        float d = Math.min(w, h) * FRAME_RATIO;
        mFrame.set((w - d) / 2f, (h - d) / 2f, (w + d) / 2f, (h + d) / 2f);
        mMaskPath.reset();
        mMaskPath.addRect(0, 0, w, h, Path.Direction.CW);
        // The rectangle is clockwise, the circle counter-clockwise, and the fill is even-odd, so
        // the circle is a hole and only the area outside the frame is dimmed.
        mMaskPath.addCircle(w / 2f, h / 2f, d / 2f, Path.Direction.CCW);
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        // A new frame invalidates the old fit, so the next fitIfNeeded refits even the same
        // drawable.
        mFitted = null;
    }

    /**
     * Scales the picture to just cover the frame and centres it there.
     */
    private void fitIfNeeded() {
        Drawable d = getDrawable();
        // Returns when the drawable is already fitted, or when there is no frame yet because
        // layout has not happened.
        if (d == null || d == mFitted || mFrame.isEmpty()) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1 and cannot be fitted.
        if (dw <= 0 || dh <= 0) {
            return;
        }
        mFitted = d;
        // The larger ratio makes both sides cover the frame; a 1200x800 picture on an 864 frame
        // gives max(0.72, 1.08) = 1.08, so it becomes 1296x864.
        mMinScale = Math.max(mFrame.width() / dw, mFrame.height() / dh);
        mMatrix.setScale(mMinScale, mMinScale);
        mMatrix.postTranslate(mFrame.centerX() - dw * mMinScale / 2f, mFrame.centerY() - dh * mMinScale / 2f);
        setImageMatrix(mMatrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // MSCALE_X is the true scale only because the matrix gets uniform scales and translations,
        // never rotation.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the picture back so that no part of the frame is left uncovered.
     */
    private void keepFrameCovered() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(r);
            float dx = 0, dy = 0;
            // At or above mMinScale the picture is at least as wide and tall as the frame, so at
            // most one edge per axis can leave a gap, and it is pulled back to that frame edge.
            if (r.left > mFrame.left) {
                dx = mFrame.left - r.left;
            } else if (r.right < mFrame.right) {
                dx = mFrame.right - r.right;
            }
            if (r.top > mFrame.top) {
                dy = mFrame.top - r.top;
            } else if (r.bottom < mFrame.bottom) {
                dy = mFrame.bottom - r.bottom;
            }
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        // Fitting first means a newly set drawable starts from its fitted matrix before gestures
        // change it.
        fitIfNeeded();
        mScaleDetector.onTouchEvent(event);
        // Drags follow the centre of the fingers; a finger coming or going starts a new drag.
        int pointers = event.getPointerCount();
        // On ACTION_POINTER_UP the lifting finger is still in the event; it is skipped so the
        // centre reflects only the fingers that stay.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < pointers; i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;
        // Moving only when the finger count matches keeps the centre's jump, when a finger is
        // added or lifted, from shifting the picture.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == mLastPointers) {
            mMatrix.postTranslate(x - mLastX, y - mLastY);
            keepFrameCovered();
        }
        mLastX = x;
        mLastY = y;
        mLastPointers = count;
        // Consuming every touch keeps the move events coming for the drag and the pinch.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fitIfNeeded();
        super.onDraw(canvas);
        // The mask is drawn after super, so it darkens the picture around the frame.
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.drawCircle(mFrame.centerX(), mFrame.centerY(), mFrame.width() / 2f, mBorderPaint);
    }

    /**
     * The picture under the frame as a size × size bitmap, or null without a picture.
     */
    public Bitmap extractBitmap(int size) {
        Drawable d = getDrawable();
        fitIfNeeded();
        if (d == null || mFrame.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // For example, a frame 864px wide and size 256 give s ≈ 0.296.
        float s = size / mFrame.width();
        canvas.scale(s, s);
        // Canvas steps apply to drawing in reverse order: the matrix places the picture in view
        // coordinates, the translate puts the frame's top-left at the origin, and the scale
        // shrinks the frame to size.
        canvas.translate(-mFrame.left, -mFrame.top);
        canvas.concat(mMatrix);
        d.draw(canvas);
        return bitmap;
    }
}
