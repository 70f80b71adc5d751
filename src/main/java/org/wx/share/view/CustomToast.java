/*
 * Shows short text in a toast built from the custom_toast layout, anchored to the bottom of the
 * screen. The static showToast methods skip a null context or an empty message, then build a fresh
 * instance through makeText, set its text, duration and offsets, and show it.
 */
package org.wx.share.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.wx.share.R;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.UIUtil;

@SuppressLint("SetTextI18n")
public class CustomToast {

    /**
     * Same values as Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so they pass straight to
     * Toast.setDuration.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    Context context;
    Toast toast;
    TextView tvToastText;

    public CustomToast(Context context) {
        this.context = context;
        toast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.custom_toast, null);

        tvToastText = v.findViewById(R.id.toast_text);

        toast.setView(v);
    }

    /**
     * 设置自定义过的
     *
     * @param mDuration
     */
    public void setDuration(int mDuration) {
        toast.setDuration(mDuration);
    }

    /**
     * 设置自定义过的内容
     *
     * @param s
     */
    public void setText(CharSequence s) {
        tvToastText.setText(s);
    }

    /**
     * Gravity is always BOTTOM; x and y are only pixel offsets from it.
     */
    public void setGravity(int x, int y) {
        toast.setGravity(Gravity.BOTTOM, x, y);
    }

    /**
     * Each call builds a new Toast and inflates its layout again; instances are not reused.
     */
    private static CustomToast makeText(Context context, CharSequence text,
                                        int duration, int x, int y) {
        CustomToast customToast = new CustomToast(context);
        customToast.setText(text);
        customToast.setDuration(duration);
        customToast.setGravity(x, y);
        return customToast;
    }

    public static void showToast(Context context, String msg, int x, int y) {
        if (null == context)
            return;
        if (EmptyUtil.isEmpty(msg))
            return;
        makeText(context, msg, LENGTH_SHORT, x, y).show();
    }

    public static void showToast(Context context, String msg) {
        if (null == context)
            return;
        if (EmptyUtil.isEmpty(msg))
            return;
        // The default lifts the toast 102 dp, converted by UIUtil.dp2px, above the bottom edge
        // with no horizontal offset.
        makeText(context, msg, LENGTH_SHORT, 0, UIUtil.dp2px(context,102)).show();
    }

    public void show() {
        toast.show();
    }

}
