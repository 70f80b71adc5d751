/*
 * Connects LoginActivity's annotated fields to the views of its layout and sends clicks on eight
 * of those views to the activity's single onClick(View), which must tell them apart by view id.
 * The constructor looks up every view under one root and fails at once if a view is missing or has
 * the wrong class. It also keeps each clickable view in a field of its own. unbind() may run once;
 * afterwards the activity's view fields are null and no listener set here stays attached.
 */
package org.wx.share.ui.login;

import android.view.View;
import android.widget.CheckBox;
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

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views; it is set to null by unbind(), and that null is how a second
   * unbind() is detected.
   */
  private LoginActivity target;

  /**
   * Each ...View field holds a clickable view so unbind() can remove its listener, even after the
   * activity's own field for that view has been cleared.
   */
  private View tvBarBackView;

  private View tvForgetpwdView;

  private View btnConfirmView;

  private View tvRuleView;

  private View tvGetCodeView;

  private View llLoginPView;

  private View llRegisterPView;

  private View tvYinsiView;

  /**
   * Searches from the window's decor view, so the activity must already have called setContentView
   * before this binding is created.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // If the id is absent under source, this throws IllegalStateException naming the field, and it
    // fails the same way if the view is not an ImageView, so no field is ever left null here.
    target.ivBarBack = Utils.findRequiredViewAsType(source, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_bar_back, "field 'tvBarBack' and method 'onClick'");
    target.tvBarBack = Utils.castView(view, R.id.tv_bar_back, "field 'tvBarBack'", TextView.class);
    tvBarBackView = view;
    // ButterKnife's debouncing listener ignores further clicks on this or any other debounced view
    // until the main thread runs its re-enable post, so a fast double tap reaches onClick only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // No class check is made for these two views, so a view of any type with these ids is
    // accepted.
    target.vLogin = Utils.findRequiredView(source, R.id.v_login, "field 'vLogin'");
    target.vRegister = Utils.findRequiredView(source, R.id.v_register, "field 'vRegister'");
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", MyEditView.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", MyEditView.class);
    view = Utils.findRequiredView(source, R.id.tv_forgetpwd, "field 'tvForgetpwd' and method 'onClick'");
    target.tvForgetpwd = Utils.castView(view, R.id.tv_forgetpwd, "field 'tvForgetpwd'", TextView.class);
    tvForgetpwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", RadioButton.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tvLogin'", TextView.class);
    target.tvRegister = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'tvRegister'", TextView.class);
    target.LlLogin = Utils.findRequiredViewAsType(source, R.id.ll_login, "field 'LlLogin'", LinearLayout.class);
    target.LlRule = Utils.findRequiredViewAsType(source, R.id.ll_rule, "field 'LlRule'", LinearLayout.class);
    target.VLine = Utils.findRequiredView(source, R.id.vline, "field 'VLine'");
    target.cbRule = Utils.findRequiredViewAsType(source, R.id.cb_rule, "field 'cbRule'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tv_rule, "field 'tvRule' and method 'onClick'");
    target.tvRule = Utils.castView(view, R.id.tv_rule, "field 'tvRule'", TextView.class);
    tvRuleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etRegPhone = Utils.findRequiredViewAsType(source, R.id.et_reg_phone, "field 'etRegPhone'", MyEditView.class);
    target.llPhone = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'llPhone'", LinearLayout.class);
    target.etCodeReg = Utils.findRequiredViewAsType(source, R.id.et_code_reg, "field 'etCodeReg'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'onClick'");
    target.tvGetCode = Utils.castView(view, R.id.tv_get_code, "field 'tvGetCode'", TextView.class);
    tvGetCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llRegYzm = Utils.findRequiredViewAsType(source, R.id.ll_reg_yzm, "field 'llRegYzm'", LinearLayout.class);
    target.etRegPwd = Utils.findRequiredViewAsType(source, R.id.et_reg_pwd, "field 'etRegPwd'", MyEditView.class);
    target.etRegPwd1 = Utils.findRequiredViewAsType(source, R.id.et_reg_pwd1, "field 'etRegPwd1'", MyEditView.class);
    // The description names only the method because these three views get a click listener but no
    // activity field; only this binding holds a reference to them.
    view = Utils.findRequiredView(source, R.id.ll_login_p, "method 'onClick'");
    llLoginPView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_register_p, "method 'onClick'");
    llRegisterPView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_yinsi, "method 'onClick'");
    tvYinsiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is cleared, so the rest of the method can still reach the
    // activity.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's references lets the view hierarchy be released even if the activity
    // object itself lives on.
    target.ivBarBack = null;
    target.tvBarBack = null;
    target.vLogin = null;
    target.vRegister = null;
    target.etPhone = null;
    target.etPwd = null;
    target.tvForgetpwd = null;
    target.btnConfirm = null;
    target.tvLogin = null;
    target.tvRegister = null;
    target.LlLogin = null;
    target.LlRule = null;
    target.VLine = null;
    target.cbRule = null;
    target.tvRule = null;
    target.etRegPhone = null;
    target.llPhone = null;
    target.etCodeReg = null;
    target.tvGetCode = null;
    target.llRegYzm = null;
    target.etRegPwd = null;
    target.etRegPwd1 = null;

    // Each listener captures the activity as target, so it is detached here; otherwise the views
    // would keep the activity reachable.
    tvBarBackView.setOnClickListener(null);
    tvBarBackView = null;
    tvForgetpwdView.setOnClickListener(null);
    tvForgetpwdView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    tvRuleView.setOnClickListener(null);
    tvRuleView = null;
    tvGetCodeView.setOnClickListener(null);
    tvGetCodeView = null;
    llLoginPView.setOnClickListener(null);
    llLoginPView = null;
    llRegisterPView.setOnClickListener(null);
    llRegisterPView = null;
    tvYinsiView.setOnClickListener(null);
    tvYinsiView = null;
  }
}
