/*
 * Looks up ImagePreviewActivity's views under a root view and stores them in its fields. Clicks on
 * the back icon and the upload button go to the activity's onClick. The two clickable views are
 * also kept here, so unbind can detach their listeners before it clears every field.
 */
package org.wx.share.ui.filepick.image;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;

/**
 * Binds ImagePreviewActivity's views and routes taps on the back icon and the upload button to
 * its onClick.
 */
public class ImagePreviewActivity_ViewBinding implements Unbinder {
  private ImagePreviewActivity target;

  private View ivBarBackView;

  private View btnUploadView;

  @UiThread
  public ImagePreviewActivity_ViewBinding(ImagePreviewActivity target) {
    // The root is the window's decor view, so the activity's content must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImagePreviewActivity_ViewBinding(final ImagePreviewActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPagerFixed.class);
    target.mCbCheck = Utils.findRequiredViewAsType(source, R.id.cb_preview, "field 'mCbCheck'", CheckBox.class);
    target.mflCheck = Utils.findRequiredViewAsType(source, R.id.fl_checkView, "field 'mflCheck'", FrameLayout.class);
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    ivBarBackView = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a double tap
    // calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_upload, "field 'btnUpload' and method 'onClick'");
    target.btnUpload = Utils.castView(view, R.id.btn_upload, "field 'btnUpload'", Button.class);
    btnUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ImagePreviewActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mCbCheck = null;
    target.mflCheck = null;
    target.tvBarTitle = null;
    target.ivBarBack = null;
    target.btnUpload = null;

    // Clearing the listeners stops these views from holding a reference to the activity.
    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
    btnUploadView.setOnClickListener(null);
    btnUploadView = null;
  }
}
