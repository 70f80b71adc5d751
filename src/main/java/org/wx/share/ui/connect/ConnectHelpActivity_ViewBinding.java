/*
 * Gives ConnectHelpActivity its title TextView and attaches debounced listeners to the back and
 * copy views, both forwarding to onViewClicked. unbind clears the field and both listeners and may
 * be called only once.
 */
package org.wx.share.ui.connect;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;

public class ConnectHelpActivity_ViewBinding implements Unbinder {
  private ConnectHelpActivity target;

  private View clickBarBackView;
  private View clickCopyView;

  /**
   * Looks views up under the decor view, so the content view must already be set.
   */
  public ConnectHelpActivity_ViewBinding(ConnectHelpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConnectHelpActivity_ViewBinding(final ConnectHelpActivity target, View source) {
    this.target = target;

    // Required lookup: a missing tv_bar_title, or one that is not a TextView, throws
    // IllegalStateException.
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    clickBarBackView = Utils.findRequiredView(source, R.id.iv_bar_back, "method 'onViewClicked'");
    clickBarBackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    clickCopyView = Utils.findRequiredView(source, R.id.tv_copy, "method 'onViewClicked'");
    clickCopyView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConnectHelpActivity target = this.target;
    // Nulling target before clearing the rest makes a repeated unbind fail with this message
    // instead of dereferencing the already-nulled click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBarTitle = null;

    clickBarBackView.setOnClickListener(null);
    clickBarBackView = null;
    clickCopyView.setOnClickListener(null);
    clickCopyView = null;
  }
}
