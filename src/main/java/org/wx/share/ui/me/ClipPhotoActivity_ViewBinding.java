/*
 * Connects ClipPhotoActivity's annotated fields to their views and routes clicks on back, cancel
 * and OK to its onClick, then undoes all of it in unbind. The constructor looks up each id under
 * the given root and keeps the clickable views in fields so unbind can detach their listeners;
 * unbind may run only once.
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

public class ClipPhotoActivity_ViewBinding implements Unbinder {
  private ClipPhotoActivity target;

  private View ivBarBackView;

  private View btnCancelView;

  private View btnOkView;

  /**
   * Uses the window's decor view as the root, so ids are searched across the whole activity
   * layout.
   */
  public ClipPhotoActivity_ViewBinding(ClipPhotoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ClipPhotoActivity_ViewBinding(final ClipPhotoActivity target, View source) {
    this.target = target;

    View view;
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    // Required lookup: the description string names the field and method in the error raised when
    // the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    ivBarBackView = view;
    // Clicks pass ButterKnife's debouncing listener before reaching the activity's own 1000 ms
    // guard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivCut = Utils.findRequiredViewAsType(source, R.id.iv_cut, "field 'ivCut'", RoundEditImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ClipPhotoActivity target = this.target;
    // A second unbind fails here instead of detaching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBarTitle = null;
    target.ivBarBack = null;
    target.ivCut = null;
    target.btnCancel = null;
    target.btnOk = null;

    // Removing the listeners drops the references they hold to the activity.
    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
