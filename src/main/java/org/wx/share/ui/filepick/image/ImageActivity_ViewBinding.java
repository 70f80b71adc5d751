/*
 * Binds ImageActivity's views by id from a root view into the activity's fields, and sends clicks
 * on the back icon and the upload button to the activity's onClick through a debouncing listener.
 * The one-argument constructor uses the window's decor view as the root. unbind nulls the bound
 * fields and detaches both listeners, and calling it a second time throws IllegalStateException.
 */
package org.wx.share.ui.filepick.image;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;

public class ImageActivity_ViewBinding implements Unbinder {
  private ImageActivity target;

  /**
   * Kept so unbind can remove the click listener from the same view it was attached to.
   */
  private View ivBarBackView;

  private View btnUploadView;

  public ImageActivity_ViewBinding(ImageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ImageActivity_ViewBinding(final ImageActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookups fail with an exception that includes the quoted description when
    // the id is missing under source, instead of leaving the field null.
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    ivBarBackView = view;
    // The debouncing listener drops rapid repeated clicks before forwarding one to target.onClick
    // with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_grid, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_upload, "field 'btnUpload' and method 'onClick'");
    target.btnUpload = Utils.castView(view, R.id.btn_upload, "field 'btnUpload'", Button.class);
    btnUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", FrameLayout.class);
    target.btnImage = Utils.findRequiredViewAsType(source, R.id.btn_image, "field 'btnImage'", TextView.class);
    // These two are bound as plain View with no cast, so any view type with these ids is accepted.
    target.mPopupAnchorView = Utils.findRequiredView(source, R.id.vline, "field 'mPopupAnchorView'");
    target.masking = Utils.findRequiredView(source, R.id.masking, "field 'masking'");
  }

  @Override
  public void unbind() {
    ImageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so a repeated unbind fails the null check above.
    this.target = null;

    target.tvBarTitle = null;
    target.ivBarBack = null;
    target.recyclerView = null;
    target.btnUpload = null;
    target.tvEmpty = null;
    target.btnImage = null;
    target.mPopupAnchorView = null;
    target.masking = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reference the activity.
    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
    btnUploadView.setOnClickListener(null);
    btnUploadView = null;
  }
}
