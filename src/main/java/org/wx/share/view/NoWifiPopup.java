/*
 * A centred XPopup dialog that fills a title and message into the nowifi_popup layout and wires a
 * cancel button and an optional confirm button. The constructors only store their arguments.
 * onCreate, which the popup framework runs once the layout is inflated, reads those fields to set
 * the texts, visibility and listeners. Both buttons change text colour and background while
 * pressed and restore them on release. Confirm dismisses the popup before calling the listener.
 */
package org.wx.share.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import org.wx.share.R;
import org.wx.share.utils.EmptyUtil;

@SuppressLint("ViewConstructor")
public class NoWifiPopup extends CenterPopupView {

    //标题，内容，取消按钮文字
    private String title, content, cancelText;

    private boolean isShowConfirm;
    private OnConfirmListener confirmListener;

    /**
     * Acts only as a flag. When it is non-empty, onCreate gives the confirm button a fixed label
     * and centres the title and message, but the string itself is never shown. It defaults to
     * empty so the other constructors leave that behaviour off.
     */
    private String strBtn = "";

    /**
     * This is the only constructor that sets strBtn, so only it can turn on the fixed confirm
     * label and the centred text.
     */
    public NoWifiPopup(@NonNull Context context, String title, String content, String strBtn, OnConfirmListener confirmListener, boolean isShowConfirm) {
        super(context);
        this.title = title;
        this.content = content;
        this.strBtn = strBtn;
        this.confirmListener = confirmListener;
        this.isShowConfirm = isShowConfirm;
        this.cancelText = cancelText;
    }

    public NoWifiPopup(@NonNull Context context, String title, String content, OnConfirmListener confirmListener, boolean isShowConfirm) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmListener = confirmListener;
        this.isShowConfirm = isShowConfirm;
        this.cancelText = cancelText;
    }

    /**
     * This is the only constructor that takes a cancel label. onCreate writes it onto the cancel
     * button only when EmptyUtil.isNotEmpty accepts it; otherwise the layout's own label stays.
     */
    public NoWifiPopup(@NonNull Context context, String title, String content, OnConfirmListener confirmListener, boolean isShowConfirm, String cancelText) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmListener = confirmListener;
        this.isShowConfirm = isShowConfirm;
        this.cancelText = cancelText;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.nowifi_popup;
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        TextView titleView = findViewById(R.id.tv_title);
        TextView contentView = findViewById(R.id.tv_content);
        titleView.setText(title);
        contentView.setText(content);

        TextView tv_cancel = findViewById(R.id.tv_cancel);
        if (EmptyUtil.isNotEmpty(cancelText)) {
            tv_cancel.setText(cancelText);
        }
        tv_cancel.setOnClickListener(view -> dismiss());
        // Pressed styling: DOWN and MOVE show white text on the pressed background, and UP and
        // CANCEL restore the normal look. Masking with ACTION_MASK drops the pointer-index bits so
        // multi-touch actions still match. Returning false leaves the event unconsumed, so the
        // click listener above still dismisses.
        tv_cancel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        tv_cancel.setTextColor(getContext().getResources().getColor(R.color.white));
                        tv_cancel.setBackgroundResource(R.drawable.theme_biankuang_radius_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        tv_cancel.setTextColor(getContext().getResources().getColor(R.color.color_DE6F6F));
                        tv_cancel.setBackgroundResource(R.drawable.theme_biankuang_radius);
                        break;
                }
                return false;
            }
        });


        TextView tv_confirm = findViewById(R.id.tv_confirm);
        if (EmptyUtil.isNotEmpty(strBtn)) {
            tv_confirm.setText("去切换");
            titleView.setGravity(Gravity.CENTER);
            contentView.setGravity(Gravity.CENTER);
        }
        // GONE rather than INVISIBLE removes the confirm button from the layout, so it takes no
        // space.
        tv_confirm.setVisibility(isShowConfirm ? VISIBLE : GONE);
        // Dismissing first means the listener runs after the popup has started closing. With a
        // null listener, confirm only closes the popup.
        tv_confirm.setOnClickListener(view -> {
            dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
        // Gives the same pressed feedback as the cancel button, and also returns false so the
        // click still reaches the listener.
        tv_confirm.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        tv_confirm.setBackgroundResource(R.drawable.theme_biankuang_radius_pressed);
                        tv_confirm.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        tv_confirm.setBackgroundResource(R.drawable.theme_biankuang_radius);
                        tv_confirm.setTextColor(getResources().getColor(R.color.color_DE6F6F));
                        break;
                }
                return false;
            }
        });
    }
}
