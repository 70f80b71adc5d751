/*
 * Binds the title, back icon and cancel button of UnSubscribeActivity and sends clicks on the back
 * icon and cancel button to its onClick through DebouncingOnClickListener. The one-argument
 * constructor looks up views in the activity window's decor view. unbind releases the fields and
 * click listeners, and it may be called only once.
 */
package org.wx.share.ui.me;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;

public class UnSubscribeActivity_ViewBinding implements Unbinder {
  private UnSubscribeActivity target;

  private View ivBarBackView;
  private View btnZhuXiaoView;

  public UnSubscribeActivity_ViewBinding(UnSubscribeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UnSubscribeActivity_ViewBinding(final UnSubscribeActivity target, View source) {
    this.target = target;

    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    View view;
    // A missing view with this id makes binding fail instead of leaving the field null.
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    ivBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_zhuxiao, "field 'btnZhuXiao' and method 'onClick'");
    target.btnZhuXiao = Utils.castView(view, R.id.btn_zhuxiao, "field 'btnZhuXiao'", Button.class);
    // This reference lets unbind remove the listener; the field on the target is nulled first.
    btnZhuXiaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UnSubscribeActivity target = this.target;
    // A null target means unbind already ran, so the call throws instead of clearing the views
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBarTitle = null;
    target.ivBarBack = null;
    target.btnZhuXiao = null;

    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
    btnZhuXiaoView.setOnClickListener(null);
    btnZhuXiaoView = null;
  }
}
