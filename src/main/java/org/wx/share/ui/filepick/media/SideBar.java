/*
 * Draws a column of 27 labels (A–Z, then #) in equal-height bands and maps a finger's vertical
 * position to a band index. dispatchTouchEvent keeps that index in choose, and onDraw reads it to
 * colour and bold the matching label. A move into a new band is reported once to the listener and
 * copied into the optional dialog TextView. Lift or cancel sets choose back to -1.
 */
package org.wx.share.ui.filepick.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.wx.share.R;

/**
 * The A–Z index beside the audio list. Touching or sliding over a letter reports it and shows it
 * large in the given TextView until the finger lifts.
 */
public class SideBar extends View {

    /**
     * Public, static and mutable; onDraw and dispatchTouchEvent both divide by its length, so the
     * number of bands follows the array's size.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted band, or -1 for none; only dispatchTouchEvent changes it.
     */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12sp is converted to pixels through the display metrics, so the labels follow the user's
        // font-size setting.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        // Centre alignment lets onDraw pass getWidth() / 2 as x and have each label centred
        // horizontally.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, 540px of usable height gives 540 / 27 = 20px per band.
        float singleHeight = (float) height / letters.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.length; i++) {
            boolean selected = i == choose;
            paint.setColor(getResources().getColor(selected ? R.color.theme : R.color.color_6d6d6d));
            paint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Ascent is negative, so subtracting (ascent + descent) / 2 moves the baseline so that
            // the glyph is centred on the band's middle, e.g. band 0 of 20px centred at y = 10.
            float y = getPaddingTop() + singleHeight * i + singleHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(letters[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, height 540 and y = 105 give 105 / 540 * 27 = 5.25, which truncates to 5
        // ("F"). The cast truncates toward zero, so a touch less than one band above the top still
        // gives 0. Values out of range and the -1 used for zero height are rejected below.
        int c = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * letters.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the choice means the next touch reports its letter again, even if it is
                // the same one.
                choose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // The c != choose test keeps a slide within one band from reporting the same
                // letter repeatedly.
                if (c != choose && c >= 0 && c < letters.length) {
                    choose = c;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letters[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // super is not called and every event is consumed, so this view's onTouchEvent and any
        // OnTouchListener set on it never see touches.
        return true;
    }
}
