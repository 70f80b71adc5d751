/*
 * Wires CodeConnectActivity to its layout with ButterKnife. The constructor looks up each required
 * view under a root view and stores nine of them into the activity's fields. It gives fourteen
 * clickable views a debounced listener, and each one forwards the tapped view to
 * target.onViewClicked, which can tell them apart only by view id. Those fourteen views are also
 * kept here so that unbind can detach their listeners. Build this after the layout is set, and
 * call unbind at most once; after it the activity's bound fields are null.
 */
package org.wx.share.ui.connect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;

public class CodeConnectActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as the sign that the bindings
   * were already cleared.
   */
  private CodeConnectActivity target;

  /**
   * Each click view is held only so unbind can call setOnClickListener(null) on it. Apart from the
   * no-wifi help icon, none of them is also stored in the activity.
   */
  private View clickNoWifiHelpView;
  private View clickBarBackView;
  private View clickHelpView;
  private View clickNum1View;
  private View clickNum2View;
  private View clickNum3View;
  private View clickNum4View;
  private View clickNum5View;
  private View clickNum6View;
  private View clickNum7View;
  private View clickNum8View;
  private View clickNum9View;
  private View clickNum0View;
  private View clickDeleteView;

  /**
   * Uses the window's decor view as the search root, so it must run after setContentView;
   * otherwise the required lookups find nothing and throw.
   */
  public CodeConnectActivity_ViewBinding(CodeConnectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup here is required. A missing id or a view of the wrong class throws
   * IllegalStateException naming the quoted field or method, so the layout must contain all
   * twenty-two ids.
   */
  public CodeConnectActivity_ViewBinding(final CodeConnectActivity target, View source) {
    this.target = target;

    target.tvWifiname = Utils.findRequiredViewAsType(source, R.id.tv_wifiname, "field 'tvWifiname'", TextView.class);
    // The six code cells are separate fields, tvCode1 to tvCode6, and each is checked to be a
    // TextView.
    target.tvCode1 = Utils.findRequiredViewAsType(source, R.id.tv_code1, "field 'tvCode1'", TextView.class);
    target.tvCode2 = Utils.findRequiredViewAsType(source, R.id.tv_code2, "field 'tvCode2'", TextView.class);
    target.tvCode3 = Utils.findRequiredViewAsType(source, R.id.tv_code3, "field 'tvCode3'", TextView.class);
    target.tvCode4 = Utils.findRequiredViewAsType(source, R.id.tv_code4, "field 'tvCode4'", TextView.class);
    target.tvCode5 = Utils.findRequiredViewAsType(source, R.id.tv_code5, "field 'tvCode5'", TextView.class);
    target.tvCode6 = Utils.findRequiredViewAsType(source, R.id.tv_code6, "field 'tvCode6'", TextView.class);
    target.tvConnectError = Utils.findRequiredViewAsType(source, R.id.tv_connect_error, "field 'tvConnectError'", TextView.class);
    // One lookup serves both the ivNoWifiHelp field and its click listener. The same View object
    // is cast into the field and kept in clickNoWifiHelpView.
    View view = Utils.findRequiredView(source, R.id.iv_nowifihelp, "field 'ivNoWifiHelp' and method 'onViewClicked'");
    target.ivNoWifiHelp = Utils.castView(view, R.id.iv_nowifihelp, "field 'ivNoWifiHelp'", ImageView.class);
    clickNoWifiHelpView = view;
    // DebouncingOnClickListener ignores a click that arrives before the main thread re-enables
    // debounced clicks after a previous one. A quick second tap, on this or any other debounced
    // view, is dropped.
    clickNoWifiHelpView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The back and help views only route clicks; the activity gets no field for them.
    clickBarBackView = Utils.findRequiredView(source, R.id.iv_bar_back, "method 'onViewClicked'");
    clickBarBackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    clickHelpView = Utils.findRequiredView(source, R.id.ll_help, "method 'onViewClicked'");
    clickHelpView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The ten digit keys and the delete key also get no activity field. onViewClicked receives the
    // pressed view and can tell which key it was only by its id.
    clickNum1View = Utils.findRequiredView(source, R.id.tv_num1, "method 'onViewClicked'");
    clickNum1View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    clickNum2View = Utils.findRequiredView(source, R.id.tv_num2, "method 'onViewClicked'");
    clickNum2View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    clickNum3View = Utils.findRequiredView(source, R.id.tv_num3, "method 'onViewClicked'");
    clickNum3View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    clickNum4View = Utils.findRequiredView(source, R.id.tv_num4, "method 'onViewClicked'");
    clickNum4View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    clickNum5View = Utils.findRequiredView(source, R.id.tv_num5, "method 'onViewClicked'");
    clickNum5View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    clickNum6View = Utils.findRequiredView(source, R.id.tv_num6, "method 'onViewClicked'");
    clickNum6View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    clickNum7View = Utils.findRequiredView(source, R.id.tv_num7, "method 'onViewClicked'");
    clickNum7View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    clickNum8View = Utils.findRequiredView(source, R.id.tv_num8, "method 'onViewClicked'");
    clickNum8View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    clickNum9View = Utils.findRequiredView(source, R.id.tv_num9, "method 'onViewClicked'");
    clickNum9View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    clickNum0View = Utils.findRequiredView(source, R.id.tv_num0, "method 'onViewClicked'");
    clickNum0View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    clickDeleteView = Utils.findRequiredView(source, R.id.iv_delete, "method 'onViewClicked'");
    clickDeleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CodeConnectActivity target = this.target;
    // Copying the target to a local and nulling the field first makes a second call throw here,
    // instead of failing later on the already-nulled click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Any code that touches these activity fields after unbind gets null.
    target.tvWifiname = null;
    target.tvCode1 = null;
    target.tvCode2 = null;
    target.tvCode3 = null;
    target.tvCode4 = null;
    target.tvCode5 = null;
    target.tvCode6 = null;
    target.tvConnectError = null;
    target.ivNoWifiHelp = null;

    // Removing each listener drops the anonymous class that captured target, so the views no
    // longer reach the activity through their click handlers.
    clickNoWifiHelpView.setOnClickListener(null);
    clickNoWifiHelpView = null;
    clickBarBackView.setOnClickListener(null);
    clickBarBackView = null;
    clickHelpView.setOnClickListener(null);
    clickHelpView = null;
    clickNum1View.setOnClickListener(null);
    clickNum1View = null;
    clickNum2View.setOnClickListener(null);
    clickNum2View = null;
    clickNum3View.setOnClickListener(null);
    clickNum3View = null;
    clickNum4View.setOnClickListener(null);
    clickNum4View = null;
    clickNum5View.setOnClickListener(null);
    clickNum5View = null;
    clickNum6View.setOnClickListener(null);
    clickNum6View = null;
    clickNum7View.setOnClickListener(null);
    clickNum7View = null;
    clickNum8View.setOnClickListener(null);
    clickNum8View = null;
    clickNum9View.setOnClickListener(null);
    clickNum9View = null;
    clickNum0View.setOnClickListener(null);
    clickNum0View = null;
    clickDeleteView.setOnClickListener(null);
    clickDeleteView = null;
  }
}
