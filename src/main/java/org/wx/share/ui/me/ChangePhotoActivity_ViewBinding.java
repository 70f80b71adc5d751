/*
 * Connects ChangePhotoActivity's annotated fields to views in its layout: the constructor looks up
 * each id in the source view and assigns the view to the activity, and unbind reverses that. The
 * back button also gets a DebouncingOnClickListener that forwards clicks to target.onClick, so
 * rapid repeat clicks are filtered out first. unbind may run only once, because a second call
 * finds target null and throws IllegalStateException.
 */
package org.wx.share.ui.me;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;

public class ChangePhotoActivity_ViewBinding implements Unbinder {
  private ChangePhotoActivity target;

  private View ivBarBackView;

  @UiThread
  public ChangePhotoActivity_ViewBinding(ChangePhotoActivity target) {
    // Without an explicit source, views are looked up in the activity window's decor view, which
    // holds the content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePhotoActivity_ViewBinding(final ChangePhotoActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description when the id is absent from the layout, so a
    // renamed id shows up at bind time.
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    ivBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_grid, "field 'recyclerView'", RecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", FrameLayout.class);
    target.btnImage = Utils.findRequiredViewAsType(source, R.id.btn_image, "field 'btnImage'", TextView.class);
    target.mPopupAnchorView = Utils.findRequiredView(source, R.id.vline, "field 'mPopupAnchorView'");
    target.masking = Utils.findRequiredView(source, R.id.masking, "field 'masking'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePhotoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBarTitle = null;
    target.ivBarBack = null;
    target.recyclerView = null;
    target.tvEmpty = null;
    target.btnImage = null;
    target.mPopupAnchorView = null;
    target.masking = null;

    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
  }
}
