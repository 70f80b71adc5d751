/*
 * Wires the views of UnSubCodeActivity into its fields and sends clicks on the back icon, the
 * cancel button and the code view to the activity's onClick. Each listener is a
 * DebouncingOnClickListener, which adds its own throttle in front of the activity's one second
 * check. The one-argument constructor binds against the window's decor view. unbind clears the
 * fields and listeners, and a second call throws.
 */
package org.wx.share.ui.me;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;

public class UnSubCodeActivity_ViewBinding implements Unbinder {
  private UnSubCodeActivity target;

  private View ivBarBackView;
  private View btnZhuXiaoView;
  private View tvGetCodeView;

  public UnSubCodeActivity_ViewBinding(UnSubCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UnSubCodeActivity_ViewBinding(final UnSubCodeActivity target, View source) {
    this.target = target;

    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    View view;
    // Binding fails here if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    // The view is kept separately so that unbind can detach its listener after the field has been
    // cleared.
    ivBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_zhuxiao, "field 'btnZhuXiao' and method 'onClick'");
    target.btnZhuXiao = Utils.castView(view, R.id.btn_zhuxiao, "field 'btnZhuXiao'", Button.class);
    btnZhuXiaoView = view;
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
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
  }

  @Override
  public void unbind() {
    UnSubCodeActivity target = this.target;
    // Clearing target first makes a repeated unbind fail instead of running the clears again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBarTitle = null;
    target.ivBarBack = null;
    target.btnZhuXiao = null;
    target.tvGetCode = null;
    target.etCodeReg = null;
    target.tvPhone = null;

    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
    btnZhuXiaoView.setOnClickListener(null);
    btnZhuXiaoView = null;
    tvGetCodeView.setOnClickListener(null);
    tvGetCodeView = null;
  }
}
