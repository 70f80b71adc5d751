/*
 * Binds FileActivity's title text, back button, file list and empty-state container from a view
 * tree by resource id, and sends back-button taps to target.onClick. Each lookup is required, so a
 * missing id makes construction fail with a message naming the field. Call unbind at most once;
 * after it, the activity's view fields are null.
 */
package org.wx.share.ui.filepick.file;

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

public class FileActivity_ViewBinding implements Unbinder {
  private FileActivity target;

  private View ivBarBackView;

  @UiThread
  public FileActivity_ViewBinding(FileActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FileActivity_ViewBinding(final FileActivity target, View source) {
    this.target = target;

    View view;
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    // Kept so unbind can detach the click listener from the same view after the activity field is
    // nulled.
    ivBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.file_recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBarTitle = null;
    target.ivBarBack = null;
    target.recyclerView = null;
    target.tvEmpty = null;

    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
  }
}
