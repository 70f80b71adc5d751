// Stand-in for XPopup's popup base (com.lxj:xpopup, not served by a registry): shows the popup's layout in a Dialog.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;

/**
 * The popup is this view, holding the layout of getImplLayoutId, in the middle of a full-screen
 * dialog. The first show inflates the layout, builds the dialog and calls onCreate once. The
 * popup's size is getPopupWidth/Height when set, else the layout root's, within getMaxWidth/Height.
 */
public abstract class BasePopupView extends FrameLayout {

    /** Set by XPopup.Builder. */
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;

    private Dialog dialog;

    public BasePopupView(@NonNull Context context) {
        super(context);
    }

    public BasePopupView show() {
        if (dialog == null) {
            View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            // A layout wider than the popup may be is narrowed to it, so none of it is cut off.
            if (getMaxWidth() > 0 && content.getLayoutParams().width > getMaxWidth()) {
                content.getLayoutParams().width = getMaxWidth();
            }
            addView(content);
            // Taps inside the popup stop here; taps on the screen around it reach the shade.
            setClickable(true);
            FrameLayout shade = new FrameLayout(getContext());
            shade.addView(this, new FrameLayout.LayoutParams(
                    getPopupWidth() > 0 ? getPopupWidth() : content.getLayoutParams().width,
                    getPopupHeight() > 0 ? getPopupHeight() : content.getLayoutParams().height, Gravity.CENTER));
            shade.setOnClickListener(v -> {
                if (dismissOnTouchOutside) {
                    dismiss();
                }
            });
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(shade);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Back is swallowed here when it must not close the popup.
            dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && !dismissOnBackPressed);
            onCreate();
        }
        if (!dialog.isShowing()) {
            dialog.show();
            PopupAnimator animator = getPopupAnimator();
            if (animator != null) {
                animator.animateShow();
            }
        }
        return this;
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShow()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs once, after the layout is inflated and before the popup first shows.
     */
    protected void onCreate() {
    }

    protected abstract int getImplLayoutId();

    /** 0 means no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    /** 0 means no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    /** 0 means as wide as the layout root asks, up to getMaxWidth. */
    protected int getPopupWidth() {
        return 0;
    }

    /** 0 means as high as the layout root asks, up to getMaxHeight. */
    protected int getPopupHeight() {
        return 0;
    }

    protected PopupAnimator getPopupAnimator() {
        return new PopupAnimator(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(limit(widthMeasureSpec, getMaxWidth()), limit(heightMeasureSpec, getMaxHeight()));
    }

    private static int limit(int measureSpec, int max) {
        int size = MeasureSpec.getSize(measureSpec);
        if (max <= 0 || (MeasureSpec.getMode(measureSpec) != MeasureSpec.UNSPECIFIED && size <= max)) {
            return measureSpec;
        }
        return MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }
}
