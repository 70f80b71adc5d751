/*
 * Text view that, when it has a top compound drawable, paints the text and that drawable's bitmap
 * itself at fixed offsets, and then lets the normal text view drawing run. Every constructor calls
 * init, which caches the paint, the font height and the compound drawables that onDraw later uses.
 */
package org.wx.share.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DrawableTopLeftTextView extends AppCompatTextView {

    private Paint mPaint;
    private float fFontHeight;
    /**
     * Horizontal pixel shift added to the bitmap's left edge in onDraw.
     */
    private int leftMargin = -140;
    private Drawable drawables[];

    public DrawableTopLeftTextView(Context context) {
        super(context);

        init();
    }

    public DrawableTopLeftTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DrawableTopLeftTextView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        mPaint = getPaint();
        mPaint.setColor(Color.parseColor("#cccccccc"));

        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Font height is descent minus ascent, rounded up to a whole pixel.
        fFontHeight = (float) Math.ceil(fm.descent - fm.ascent);
        // Captured once, so drawables set after construction are not seen by onDraw.
        drawables = getCompoundDrawables();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (null != drawables) {
            // Index 1 is the top drawable in Android's left, top, right, bottom order.
            Drawable top = drawables[1];
            if (null != top) {
                // The baseline adds the view's own Y in its parent to the drawable and font
                // heights, less 5 px.
                float y = getY() + top.getIntrinsicHeight() + fFontHeight - 5;
                canvas.drawText(getText().toString(), 0, y, mPaint);
                canvas.save();
                // Clipping to the drawable bounds limits the bitmap and drawable drawing; restore
                // removes the clip before super.onDraw.
                canvas.clipRect(top.getBounds());
                canvas.drawBitmap(getBitmap(top), getLeft() + leftMargin,
                        getTop(), mPaint);
                top.draw(canvas);
                canvas.restore();
            }
        }

        super.onDraw(canvas);
    }

    private static final Bitmap getBitmap(Drawable drawable) {
        // A top drawable that is not a BitmapDrawable makes this cast throw ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }
}
