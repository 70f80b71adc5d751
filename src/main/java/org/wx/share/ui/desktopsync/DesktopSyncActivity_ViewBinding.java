/*
 * Connects the activity's layout to its fields and its single onClick handler, and undoes all of
 * it in unbind.
 */
package org.wx.share.ui.desktopsync;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;

/**
 * Binds the activity's views and sends taps on nine buttons to onClick through
 * DebouncingOnClickListener. That listener suppresses rapid repeat clicks before the 100 ms check
 * in onClick runs.
 */
public class DesktopSyncActivity_ViewBinding implements Unbinder {
  private DesktopSyncActivity target;

  private View closeView;
  private View keyView;
  private View selectView;
  private View penView;
  private View clearView;
  private View undoView;
  private View redoView;

  private View popView;

  private View unpopView;

  public DesktopSyncActivity_ViewBinding(DesktopSyncActivity target) {
    // The one-argument form searches the activity's whole window, starting at its decor view.
    this(target, target.getWindow().getDecorView());
  }

  public DesktopSyncActivity_ViewBinding(final DesktopSyncActivity target, View source) {
    this.target = target;
    // The find helpers throw when an id is absent or its view has the wrong type, so a layout
    // change fails here instead of leaving a null field.
    target.mRlSurView = Utils.findRequiredViewAsType(source, R.id.rl_surface, "field 'mRlSurView'", RelativeLayout.class);
    target.mRlSketView = Utils.findRequiredViewAsType(source, R.id.rl_sketch, "field 'mRlSketView'", RelativeLayout.class);
    View view;
    // Each button follows the same steps: find it, cast it into its field, keep the view so unbind
    // can detach it, then send its clicks to onClick.
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'mBtnClose' and method 'onClick'");
    target.mBtnClose = Utils.castView(view, R.id.btn_close, "field 'mBtnClose'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_key, "field 'mBtnKey' and method 'onClick'");
    target.mBtnKey = Utils.castView(view, R.id.btn_key, "field 'mBtnKey'", ImageView.class);
    keyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select, "field 'mBtnSelect' and method 'onClick'");
    target.mBtnSelect = Utils.castView(view, R.id.btn_select, "field 'mBtnSelect'", ImageView.class);
    selectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pen, "field 'mBtnPen' and method 'onClick'");
    target.mBtnPen = Utils.castView(view, R.id.btn_pen, "field 'mBtnPen'", ImageView.class);
    penView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'mBtnClear' and method 'onClick'");
    target.mBtnClear = Utils.castView(view, R.id.btn_clear, "field 'mBtnClear'", ImageView.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_undo, "field 'mBtnUndo' and method 'onClick'");
    target.mBtnUndo = Utils.castView(view, R.id.btn_undo, "field 'mBtnUndo'", ImageView.class);
    undoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_redo, "field 'mBtnRedo' and method 'onClick'");
    target.mBtnRedo = Utils.castView(view, R.id.btn_redo, "field 'mBtnRedo'", ImageView.class);
    redoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The tools layout only gets a field, since it has no click handler.
    target.llTools = Utils.findRequiredViewAsType(source, R.id.ll_tools, "field 'llTools'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_pop, "field 'mBtnPop' and method 'onClick'");
    target.mBtnPop = Utils.castView(view, R.id.btn_pop, "field 'mBtnPop'", LinearLayout.class);
    popView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // btn_unpop has no field in the activity; only its view is kept here, so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_unpop, "method 'onClick'");
    unpopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DesktopSyncActivity target = this.target;
    // unbind can run once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Nulling the fields drops this binding's references to the views it filled in.
    target.mRlSurView = null;
    target.mRlSketView = null;
    target.mBtnClose = null;
    target.mBtnKey = null;
    target.mBtnSelect = null;
    target.mBtnPen = null;
    target.mBtnClear = null;
    target.mBtnUndo = null;
    target.mBtnRedo = null;
    target.llTools = null;
    target.mBtnPop = null;
    // Removing each listener stops the views from calling onClick on the activity after unbind.
    closeView.setOnClickListener(null);
    closeView = null;
    keyView.setOnClickListener(null);
    keyView = null;
    selectView.setOnClickListener(null);
    selectView = null;
    penView.setOnClickListener(null);
    penView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    undoView.setOnClickListener(null);
    undoView = null;
    redoView.setOnClickListener(null);
    redoView = null;
    popView.setOnClickListener(null);
    popView = null;
    unpopView.setOnClickListener(null);
    unpopView = null;
  }
}
