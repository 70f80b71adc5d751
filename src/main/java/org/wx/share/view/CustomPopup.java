/*
 * Centered XPopup dialog with a title, a message, a cancel button and an optional confirm button,
 * inflated from custom_popup. The constructors only store values; onCreate, run by the XPopup base
 * when the popup is built, copies them into the views and wires the buttons. Each button has a
 * click listener for its action and a touch listener that swaps text color and background while it
 * is pressed.
 */
package org.wx.share.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import org.wx.share.R;
import org.wx.share.utils.EmptyUtil;

public class CustomPopup extends CenterPopupView {

    private String title,content;
    private OnConfirmListener confirmListener;
    private boolean isShowConfirm;
    private String cancelText;

    /**
     * cancelText is not a parameter here, so the field stays null.
     */
    public CustomPopup(@NonNull Context context,String title,String content,OnConfirmListener confirmListener,boolean isShowConfirm) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmListener = confirmListener;
        this.isShowConfirm = isShowConfirm;
        this.cancelText = cancelText;
    }

    public CustomPopup(@NonNull Context context,String title,String content,OnConfirmListener confirmListener,boolean isShowConfirm,String cancelText) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmListener = confirmListener;
        this.isShowConfirm = isShowConfirm;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvContent = findViewById(R.id.tv_content);

        tvTitle.setText(title);
        tvContent.setText(content);

        TextView tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setBackgroundResource(R.drawable.theme_biankuang_radius);
        // A custom label replaces the layout text only when it is non-empty.
        if (EmptyUtil.isNotEmpty(cancelText)){
            tv_cancel.setText(cancelText);
        }
        // Cancel only closes the popup; no callback is given for it.
        tv_cancel.setOnClickListener((v) -> {
            dismiss();
        });
        tv_cancel.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking with ACTION_MASK drops the pointer index, so the multi-touch forms of
                // these actions still match.
                switch(event.getAction()&MotionEvent.ACTION_MASK){

                    // DOWN and MOVE show the pressed look; UP and CANCEL restore the normal one,
                    // so a finger that slides off still resets it.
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
                // Returning false leaves the event unconsumed, so the click listener still fires
                // on release.
                return false;
            }
        });

        TextView tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setBackgroundResource(R.drawable.theme_biankuang_radius);
        // GONE, not INVISIBLE, so a hidden confirm button takes no space.
        tvConfirm.setVisibility(isShowConfirm?VISIBLE:GONE);
        tvConfirm.setOnClickListener((v) -> {
            // The popup is dismissed first and the callback runs after; with a null listener the
            // button only closes the popup.
            dismiss();
            if (confirmListener!=null){
                confirmListener.onConfirm();
            }
        });
        tvConfirm.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()&MotionEvent.ACTION_MASK){

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        tvConfirm.setBackgroundResource(R.drawable.theme_biankuang_radius_pressed);
                        tvConfirm.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        tvConfirm.setBackgroundResource(R.drawable.theme_biankuang_radius);
                        tvConfirm.setTextColor(getResources().getColor(R.color.color_DE6F6F));
                        break;

                }
                return false;
            }
        });

    }

    /**
     * These overrides return the base class values unchanged.
     */
    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_popup;
    }


    /**
     * Width and height are reported as 0 rather than as a fixed pixel size.
     */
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
}
