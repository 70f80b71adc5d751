/*
 * Connects ForgetPwdActivity's annotated fields to the views in its layout and routes clicks from
 * the back icon, the OK button and the get-code button to its onClick. The constructor finds each
 * view by id under the source view, casts it to the field type and assigns it to the target.
 * unbind reverses this by nulling the target's fields and removing the three click listeners. The
 * clicked views are kept in their own fields so they can still be reached after the target's
 * fields are cleared.
 */
package org.wx.share.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;
import org.wx.share.view.MyEditView;

public class ForgetPwdActivity_ViewBinding implements Unbinder {
    private ForgetPwdActivity target;
    private View ivBarBackClickView;
    private View btnOkClickView;
    private View tvGetCodeClickView;

    public ForgetPwdActivity_ViewBinding(ForgetPwdActivity target) {
        // Uses the window's decor view as the root, so this constructor works only after
        // setContentView has run.
        this(target, target.getWindow().getDecorView());
    }

    public ForgetPwdActivity_ViewBinding(final ForgetPwdActivity target, View source) {
        this.target = target;

        // The description string names the field in the exception raised when the id is missing or
        // the view has the wrong type.
        target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
        View ivBarBackView = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
        target.ivBarBack = Utils.castView(ivBarBackView, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
        ivBarBackClickView = ivBarBackView;
        // All three listeners forward to the same target.onClick, which tells them apart by view
        // id; DebouncingOnClickListener drops repeat clicks that arrive in quick succession.
        ivBarBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        View btnOkView = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onClick'");
        target.btnOK = Utils.castView(btnOkView, R.id.btn_ok, "field 'btnOK'", RadioButton.class);
        btnOkClickView = btnOkView;
        btnOkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.llYanzhengma = Utils.findRequiredViewAsType(source, R.id.ll_yanzhengma, "field 'llYanzhengma'", LinearLayout.class);
        target.llPwd = Utils.findRequiredViewAsType(source, R.id.ll_pwd, "field 'llPwd'", LinearLayout.class);
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", MyEditView.class);
        View tvGetCodeView = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'onClick'");
        target.tvGetCode = Utils.castView(tvGetCodeView, R.id.tv_get_code, "field 'tvGetCode'", TextView.class);
        tvGetCodeClickView = tvGetCodeView;
        tvGetCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.etCodeReg = Utils.findRequiredViewAsType(source, R.id.et_code_reg, "field 'etCodeReg'", EditText.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", MyEditView.class);
        target.etPwd1 = Utils.findRequiredViewAsType(source, R.id.et_pwd1, "field 'etPwd1'", MyEditView.class);
    }

    @Override
    public void unbind() {
        ForgetPwdActivity target = this.target;
        // Binding can be cleared only once; a second call throws because target was set to null by
        // the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBarTitle = null;
        target.ivBarBack = null;
        target.btnOK = null;
        target.llYanzhengma = null;
        target.llPwd = null;
        target.etPhone = null;
        target.tvGetCode = null;
        target.etCodeReg = null;
        target.etPwd = null;
        target.etPwd1 = null;

        // Removing the listeners stops the views from keeping the activity reachable after unbind.
        ivBarBackClickView.setOnClickListener(null);
        ivBarBackClickView = null;
        btnOkClickView.setOnClickListener(null);
        btnOkClickView = null;
        tvGetCodeClickView.setOnClickListener(null);
        tvGetCodeClickView = null;
    }
}
