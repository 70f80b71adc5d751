/*
 * A centred XPopup permission dialog built from the premission_popup layout. The constructors
 * store the title, message, listener and button settings, and onCreate, called by the framework
 * after inflation, applies them. Only the title view is filled here. The cancel label is replaced
 * when one is given, and isShowConfirm shows or removes the confirm button. Both buttons turn
 * their text white while a finger is down and return to color_DE6F6F on release.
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

@SuppressLint("ViewConstructor")
public class PremissionPopup extends CenterPopupView {

    //标题，内容，取消按钮文字
    private String title, content, cancelText;

    private boolean isShowConfirm;
    private OnConfirmListener confirmListener;

    public PremissionPopup(@NonNull Context context, String title, String content, OnConfirmListener confirmListener, boolean isShowConfirm) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmListener = confirmListener;
        this.isShowConfirm = isShowConfirm;
        this.cancelText = cancelText;

    }

    /**
     * Only this constructor takes a cancel label. onCreate writes it onto the cancel button only
     * when EmptyUtil.isNotEmpty accepts it.
     */
    public PremissionPopup(@NonNull Context context, String title, String content, OnConfirmListener confirmListener, boolean isShowConfirm, String cancelText) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmListener = confirmListener;
        this.isShowConfirm = isShowConfirm;
        this.cancelText = cancelText;

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.premission_popup;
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
        titleView.setText(title);

        TextView tv_cancel = findViewById(R.id.tv_cancel);
        if (EmptyUtil.isNotEmpty(cancelText)) {
            tv_cancel.setText(cancelText);
        }
        // Cancel only dismisses; the confirm listener runs for the confirm button alone.
        tv_cancel.setOnClickListener(view -> {
            dismiss();
        });
        // Only the text colour changes, and only on DOWN, UP and CANCEL. MOVE is ignored, so the
        // white text stays while the finger slides. Returning false keeps the event unconsumed so
        // the dismiss click still fires.
        tv_cancel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        tv_cancel.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        tv_cancel.setTextColor(getResources().getColor(R.color.color_DE6F6F));
                        break;
                }
                return false;
            }
        });


        TextView tv_confirm = findViewById(R.id.tv_confirm);
        // GONE takes the confirm button out of the layout entirely instead of just hiding it.
        tv_confirm.setVisibility(isShowConfirm ? VISIBLE : GONE);
        // Dismiss runs before the callback; with a null listener, confirm just closes the popup.
        tv_confirm.setOnClickListener(view -> {
            dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
        // Mirrors the cancel button's colour feedback, and likewise returns false so the click
        // listener above runs.
        tv_confirm.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        tv_confirm.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        tv_confirm.setTextColor(getResources().getColor(R.color.color_DE6F6F));
                        break;
                }
                return false;
            }
        });
    }
}
