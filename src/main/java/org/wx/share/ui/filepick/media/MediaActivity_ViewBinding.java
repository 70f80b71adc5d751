/*
 * Fills MediaActivity's @BindView fields and wires its @OnClick handler. The two-argument
 * constructor looks up each id in the source view, casts the view to the field's type, and assigns
 * it to the target. The three clickable views also get a DebouncingOnClickListener that forwards
 * to target.onClick. unbind reverses both steps. The one-argument constructor searches the
 * window's decor view, so it only finds the views after setContentView has run.
 */
package org.wx.share.ui.filepick.media;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import org.wx.share.R;

public class MediaActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; a null value marks the bindings as already cleared.
   */
  private MediaActivity target;

  /**
   * Clickable views are kept so that unbind can remove their listeners.
   */
  private View ivBarBackClickView;
  private View rlPlayingClickView;
  private View rlStopShareClickView;

  @UiThread
  public MediaActivity_ViewBinding(MediaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MediaActivity_ViewBinding(final MediaActivity target, View source) {
    this.target = target;

    // Fails with an exception naming the field in the description string if the id is absent or
    // the view has another type.
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    View view;
    // The view is found and then cast in two steps because the same view also gets a click
    // listener below.
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    ivBarBackClickView = view;
    // Forwards to MediaActivity.onClick, which applies its own one-second window on top of this
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.rlBar = Utils.findRequiredViewAsType(source, R.id.rl_bar, "field 'rlBar'", RelativeLayout.class);
    target.tl = Utils.findRequiredViewAsType(source, R.id.tl, "field 'tl'", TabLayout.class);
    target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    target.tvPlaying = Utils.findRequiredViewAsType(source, R.id.tv_playing, "field 'tvPlaying'", TextView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.tvShaing = Utils.findRequiredViewAsType(source, R.id.tv_shaing, "field 'tvShaing'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_playing, "field 'rlPlaying' and method 'onClick'");
    target.rlPlaying = Utils.castView(view, R.id.rl_playing, "field 'rlPlaying'", RelativeLayout.class);
    rlPlayingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // rl_stopshare binds to the field rlStopPlay, and its clicks take the stop-share branch of
    // onClick.
    view = Utils.findRequiredView(source, R.id.rl_stopshare, "field 'rlStopPlay' and method 'onClick'");
    target.rlStopPlay = Utils.castView(view, R.id.rl_stopshare, "field 'rlStopPlay'", RelativeLayout.class);
    rlStopShareClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaActivity target = this.target;
    // A second unbind throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBarTitle = null;
    target.ivBarBack = null;
    target.rlBar = null;
    target.tl = null;
    target.vp = null;
    target.flContainer = null;
    target.tvPlaying = null;
    target.tvEmpty = null;
    target.tvShaing = null;
    target.rlPlaying = null;
    target.rlStopPlay = null;

    // Listeners are removed so that the views no longer reach the activity through the forwarding
    // callbacks.
    ivBarBackClickView.setOnClickListener(null);
    ivBarBackClickView = null;
    rlPlayingClickView.setOnClickListener(null);
    rlPlayingClickView = null;
    rlStopShareClickView.setOnClickListener(null);
    rlStopShareClickView = null;
  }
}
