/*
 * Connects CaptureActivity to its layout: the constructor looks up each required view by id,
 * stores it in the activity's fields and attaches click listeners that forward to onClick, and
 * unbind undoes this. It must run after setContentView, since each lookup needs the views to
 * exist.
 */
package org.wx.share.ui.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;

public class CaptureActivity_ViewBinding implements Unbinder {
  private CaptureActivity target;

  private View ivFlashView;

  private View ivBarBackView;

  @UiThread
  public CaptureActivity_ViewBinding(CaptureActivity target) {
    // With no view given, the window's decor view is searched, which holds the whole content
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CaptureActivity_ViewBinding(final CaptureActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing, naming the field and method in its message.
    view = Utils.findRequiredView(source, R.id.ivFlash, "field 'ivFlash' and method 'onClick'");
    target.ivFlash = Utils.castView(view, R.id.ivFlash, "field 'ivFlash'", ImageView.class);
    ivFlashView = view;
    // The debouncing listener ignores rapid repeat clicks, so onClick runs once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    ivBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvNoNet = Utils.findRequiredViewAsType(source, R.id.tv_nonet, "field 'tvNoNet'", TextView.class);
    target.rlQr = Utils.findRequiredViewAsType(source, R.id.rl_qr, "field 'rlQr'", RelativeLayout.class);
    target.vLine = Utils.findRequiredView(source, R.id.vline, "field 'vLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CaptureActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivFlash = null;
    target.tvBarTitle = null;
    target.ivBarBack = null;
    target.tvNoNet = null;
    target.rlQr = null;
    target.vLine = null;

    // Listeners are removed so the views no longer hold a reference back to the activity.
    ivFlashView.setOnClickListener(null);
    ivFlashView = null;
    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
  }
}
