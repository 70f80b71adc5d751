/*
 * Connects UserRuleActivity's title, back arrow, content layout and progress bar fields to their
 * views under a root, failing at once if any view is missing or has the wrong class. A click on
 * the back arrow passes through a debouncing listener to the activity's onClick(View). unbind()
 * clears those four fields and removes the listener, and it throws if called a second time.
 */
package org.wx.share.ui.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;

public class UserRuleActivity_ViewBinding implements Unbinder {
  private UserRuleActivity target;

  private View ivBarBackView;

  public UserRuleActivity_ViewBinding(UserRuleActivity target) {
    // Uses the decor view as the root, so setContentView must already have run before this binding
    // is created.
    this(target, target.getWindow().getDecorView());
  }

  public UserRuleActivity_ViewBinding(final UserRuleActivity target, View source) {
    this.target = target;

    View view;
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    // Kept separately so unbind() can still remove the listener after the activity's field has
    // been cleared.
    ivBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentLayout'", LinearLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ContentLoadingProgressBar.class);
  }

  @Override
  public void unbind() {
    UserRuleActivity target = this.target;
    // A second call finds target already null and throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBarTitle = null;
    target.ivBarBack = null;
    target.mContentLayout = null;
    target.mProgressBar = null;

    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
  }
}
