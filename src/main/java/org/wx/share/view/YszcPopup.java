/*
 * Shows a centered privacy-consent dialog built on XPopup's CenterPopupView, with cancel and
 * confirm buttons and a body text holding two links. After the layout named by getImplLayoutId is
 * inflated, onCreate fills the text through setContent and wires both buttons, each of which
 * dismisses the dialog and then calls the listener passed to the constructor. The two links both
 * open UserRuleActivity and differ only in the isRole extra.
 */
package org.wx.share.view;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import org.wx.share.R;
import org.wx.share.ui.login.UserRuleActivity;

public class YszcPopup extends CenterPopupView {
    /**
     * Both listeners are called without a null check, so the constructor must receive non-null
     * ones.
     */
    private OnCancelListener cancelListener;
    private OnConfirmListener confirmListener;
    public YszcPopup(@NonNull Context context, OnCancelListener cancel, OnConfirmListener confirm) {
        super(context);
        this.cancelListener = cancel;
        this.confirmListener = confirm;
    }

    /**
     * Runs after the layout is inflated, so findViewById finds the views here.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        setContent();
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setBackgroundResource(R.drawable.theme_biankuang_radius);
        // Dismisses first, then notifies the caller.
        tv_cancel.setOnClickListener(v->{
            dismiss();
            cancelListener.onCancel();
        });

        // Down and move show the pressed look, while up and cancel restore the normal one;
        // returning false lets the click listener still fire.
        tv_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        tv_cancel.setTextColor(getContext().getResources().getColor(R.color.white));
                        tv_cancel.setBackgroundResource(R.drawable.theme_biankuang_radius_pressed);

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        tv_cancel.setTextColor(getContext().getResources().getColor(R.color.color_DE6F6F));
                        tv_cancel.setBackgroundResource(R.drawable.theme_biankuang_radius);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        TextView tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setBackgroundResource(R.drawable.theme_biankuang_radius);
        tv_confirm.setOnClickListener(v->{
            dismiss();
            confirmListener.onConfirm();
        });

        // Same pressed-state handling as cancel, with up and cancel split into two identical
        // branches.
        tv_confirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        tv_confirm.setBackgroundResource(R.drawable.theme_biankuang_radius_pressed);
                        tv_confirm.setTextColor(getResources().getColor(R.color.white));
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        tv_confirm.setBackgroundResource(R.drawable.theme_biankuang_radius);
                        tv_confirm.setTextColor(getResources().getColor(R.color.color_DE6F6F));
                        break;

                    case MotionEvent.ACTION_UP:
                        tv_confirm.setBackgroundResource(R.drawable.theme_biankuang_radius);
                        tv_confirm.setTextColor(getResources().getColor(R.color.color_DE6F6F));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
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

    /**
     * Joins five fixed strings and attaches two clickable spans at absolute character offsets.
     */
    private void setContent() {
        TextView tv_content = findViewById(R.id.tv_content);

        String content1 = "欢迎使用文香传屏，我们非常重视您的隐私保护和个人信息保护，特别提示您阅读并充分理解“";
        String content2 = "用户协议";
        String content3 = "”和“";
        String content4 = "隐私政策";
        // The strings content2 and content4 are not linked themselves; the spans fall at fixed
        // offsets inside the joined text.
        String content5 = "”相关条款。我们会严格按照法律规定存储和使用您的个人信息，未经您同意，我们不会提供给任何第三方使用。我们会采用安全保护措施保护您的个人信息安全。您可以阅读《用户协议》和《隐私政策》全文了解详细信息。如您同意，请点击“同意”开始接受我们的服务";

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(content1);
        spannableStringBuilder.append(content2);
        spannableStringBuilder.append(content3);
        spannableStringBuilder.append(content4);
        spannableStringBuilder.append(content5);

        // The first span passes isRole true and the second passes false; apart from that the two
        // spans are identical.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getContext(), UserRuleActivity.class);
                intent.putExtra("isRole",true);
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the theme color, without underline and on a white background.
                ds.setColor(getResources().getColor(R.color.theme));
                ds.setUnderlineText(false);
                ds.bgColor = getResources().getColor(R.color.white);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getContext(), UserRuleActivity.class);
                intent.putExtra("isRole",false);
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.theme));
                ds.setUnderlineText(false);
                ds.bgColor = getResources().getColor(R.color.white);
            }
        };
        // 链接覆盖正文中的《用户协议》和《隐私政策》
        spannableStringBuilder.setSpan(clickableSpan1, 130, 136, 0);
        // End offsets are exclusive, so each span covers six characters (130 to 135 and 137 to
        // 142), with one unlinked character at 136 between them; changing the length of any
        // earlier string moves the text but not these offsets.
        spannableStringBuilder.setSpan(clickableSpan2, 137, 143, 0);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(spannableStringBuilder ,TextView.BufferType.SPANNABLE);
    }

    /**
     * CenterPopupView inflates this layout, which must contain tv_content, tv_cancel and
     * tv_confirm.
     */
    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_yszc;
    }
}
