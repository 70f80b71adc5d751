/*
 * Connects ChangePhoneActivity to its layout. The constructor finds each bound id in the source
 * view, casts it and stores it in the activity's fields, and routes clicks on the back icon,
 * confirm button and get-code text to the activity's onClick through ButterKnife's
 * DebouncingOnClickListener. unbind undoes this by nulling every field and removing the three
 * listeners; the three stored views exist so unbind can reach them.
 */
package org.wx.share.ui.me;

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

public class ChangePhoneActivity_ViewBinding implements Unbinder {
    private ChangePhoneActivity target;

    private View ivBarBackView;
    private View btnOKView;
    private View tvGetCodeView;

    public ChangePhoneActivity_ViewBinding(ChangePhoneActivity target) {
        // Searches the whole window's decor view, so the layout must already be set; onCreate
        // calls ButterKnife.bind after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public ChangePhoneActivity_ViewBinding(ChangePhoneActivity target, View source) {
        this.target = target;

        View view;
        // The description strings name the field, and where one exists the method, for the error
        // raised when an id is missing or the view has a different type.
        target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
        target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
        ivBarBackView = view;
        // Each listener forwards the clicked view to the same onClick, which tells the three views
        // apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onClick'");
        target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", RadioButton.class);
        btnOKView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'onClick'");
        target.tvGetCode = Utils.castView(view, R.id.tv_get_code, "field 'tvGetCode'", TextView.class);
        tvGetCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.etCodeReg = Utils.findRequiredViewAsType(source, R.id.et_code_reg, "field 'etCodeReg'", EditText.class);
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
        target.llYanzhengma = Utils.findRequiredViewAsType(source, R.id.ll_yanzhengma, "field 'llYanzhengma'", LinearLayout.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", MyEditView.class);
        target.llPwd = Utils.findRequiredViewAsType(source, R.id.ll_pwd, "field 'llPwd'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ChangePhoneActivity target = this.target;
        // A second call throws, because the first call cleared target before resetting the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBarTitle = null;
        target.ivBarBack = null;
        target.btnOK = null;
        target.tvGetCode = null;
        target.etCodeReg = null;
        target.etPhone = null;
        target.tvPhone = null;
        target.llYanzhengma = null;
        target.etPwd = null;
        target.llPwd = null;

        // Removing the listeners drops the anonymous listeners, which keep a reference to the
        // activity.
        ivBarBackView.setOnClickListener(null);
        ivBarBackView = null;
        btnOKView.setOnClickListener(null);
        btnOKView = null;
        tvGetCodeView.setOnClickListener(null);
        tvGetCodeView = null;
    }
}
