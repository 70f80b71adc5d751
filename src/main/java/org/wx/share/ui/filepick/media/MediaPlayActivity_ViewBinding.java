/*
 * Connects the @BindView fields and the @OnClick handler of MediaPlayActivity to the views under a
 * given root. Each field is looked up by id and cast to its declared type. The five clickable
 * views get a debouncing listener that forwards to target.onClick, and they are also kept here so
 * that unbind can remove those listeners. unbind clears every bound field and listener and can run
 * only once.
 */
package org.wx.share.ui.filepick.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;
import org.wx.share.view.ShadowViewRelativeLayout;

public class MediaPlayActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; it is set to null in unbind, which is how a repeated unbind is detected.
   */
  private MediaPlayActivity target;

  /**
   * This and the next four views are held only so that unbind can remove their click listeners.
   */
  private View ivBarBackView;

  private View rlVolMinView;

  private View rlPlayView;

  private View rlVolAddView;

  private View rlStopplayView;

  public MediaPlayActivity_ViewBinding(MediaPlayActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public MediaPlayActivity_ViewBinding(final MediaPlayActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired and castView helpers throw IllegalStateException naming the field when an
    // id is missing or the view has another type, so a layout change fails at bind time.
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    ivBarBackView = view;
    // ButterKnife's debouncing listener ignores further clicks until a task it posts to the main
    // thread re-enables it, so a fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvFilename = Utils.findRequiredViewAsType(source, R.id.tv_filename, "field 'tvFilename'", TextView.class);
    target.seekbarPlay = Utils.findRequiredViewAsType(source, R.id.seekbar_play, "field 'seekbarPlay'", SeekBar.class);
    target.tvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'tvStart'", TextView.class);
    target.tvEnd = Utils.findRequiredViewAsType(source, R.id.tv_end, "field 'tvEnd'", TextView.class);
    target.tvSeek = Utils.findRequiredViewAsType(source, R.id.tv_seek, "field 'tvSeek'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_vol_min, "field 'rlVolMin' and method 'onClick'");
    target.rlVolMin = Utils.castView(view, R.id.rl_vol_min, "field 'rlVolMin'", ImageView.class);
    rlVolMinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_play, "field 'rlPlay' and method 'onClick'");
    target.rlPlay = Utils.castView(view, R.id.rl_play, "field 'rlPlay'", ImageView.class);
    rlPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_vol_add, "field 'rlVolAdd' and method 'onClick'");
    target.rlVolAdd = Utils.castView(view, R.id.rl_vol_add, "field 'rlVolAdd'", ImageView.class);
    rlVolAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_stopplay, "field 'rlStopplay' and method 'onClick'");
    target.rlStopplay = Utils.castView(view, R.id.rl_stopplay, "field 'rlStopplay'", TextView.class);
    rlStopplayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.rlIcon = Utils.findRequiredViewAsType(source, R.id.rl_icon, "field 'rlIcon'", ShadowViewRelativeLayout.class);
    target.tvShuoming = Utils.findRequiredViewAsType(source, R.id.tv_shuoming, "field 'tvShuoming'", TextView.class);
  }

  @Override
  public void unbind() {
    MediaPlayActivity target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBarTitle = null;
    target.ivBarBack = null;
    target.ivIcon = null;
    target.tvFilename = null;
    target.seekbarPlay = null;
    target.tvStart = null;
    target.tvEnd = null;
    target.tvSeek = null;
    target.rlVolMin = null;
    target.rlPlay = null;
    target.rlVolAdd = null;
    target.rlStopplay = null;
    target.rlIcon = null;
    target.tvShuoming = null;

    // Removing the listeners drops the references to the activity held by the anonymous listener
    // classes.
    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
    rlVolMinView.setOnClickListener(null);
    rlVolMinView = null;
    rlPlayView.setOnClickListener(null);
    rlPlayView = null;
    rlVolAddView.setOnClickListener(null);
    rlVolAddView = null;
    rlStopplayView.setOnClickListener(null);
    rlStopplayView = null;
  }
}
