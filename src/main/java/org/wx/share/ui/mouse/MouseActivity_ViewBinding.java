/*
 * Connects MouseActivity's view fields to the views under a given root and routes clicks on the
 * back icon and the right key to its onClick. The one-argument constructor uses the window's decor
 * view as that root. Each lookup throws, naming the field, if the id is missing or the view has
 * another type. unbind nulls every field and detaches both listeners, and it may run only once.
 */
package org.wx.share.ui.mouse;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;
import org.wx.share.view.sketchView.MyMouseView;

public class MouseActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private MouseActivity target;

  /**
   * Kept so unbind can detach the listener set on it; mBtnRightView serves the same purpose.
   */
  private View ivBarBackView;

  private View mBtnRightView;

  public MouseActivity_ViewBinding(MouseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MouseActivity_ViewBinding(final MouseActivity target, View source) {
    this.target = target;

    View view;
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    ivBarBackView = view;
    // DebouncingOnClickListener ignores repeat clicks that come in quick succession before
    // forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mBtnLeft = Utils.findRequiredViewAsType(source, R.id.tv_leftm, "field 'mBtnLeft'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_rightm, "field 'mBtnRight' and method 'onClick'");
    target.mBtnRight = Utils.castView(view, R.id.tv_rightm, "field 'mBtnRight'", TextView.class);
    mBtnRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mMouseView = Utils.findRequiredViewAsType(source, R.id.mymouseview, "field 'mMouseView'", MyMouseView.class);
    target.mFlWheel = Utils.findRequiredViewAsType(source, R.id.fl_wheel, "field 'mFlWheel'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MouseActivity target = this.target;
    // A second unbind throws instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBarTitle = null;
    target.ivBarBack = null;
    target.mBtnLeft = null;
    target.mBtnRight = null;
    target.mMouseView = null;
    target.mFlWheel = null;

    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
    mBtnRightView.setOnClickListener(null);
    mBtnRightView = null;
  }
}
