/*
 * Binds ConnectActivity's layout with ButterKnife. Nine views are looked up under a root and
 * written into the activity's fields. Five views get debounced listeners that all call
 * target.onClick with the tapped view, and the QR image and the no-wifi help icon are both fields
 * and click targets. unbind may be called only once; it nulls the fields and detaches all five
 * listeners.
 */
package org.wx.share.ui.connect;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;

public class ConnectActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null makes a second unbind throw.
   */
  private ConnectActivity target;

  /**
   * Kept only so unbind can detach the listeners attached here.
   */
  private View clickQrView;
  private View clickNoWifiHelpView;
  private View clickCenterView;
  private View clickRefreshView;
  private View clickCodeView;

  /**
   * Searches the window decor view, so call it only after setContentView has run.
   */
  public ConnectActivity_ViewBinding(ConnectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConnectActivity_ViewBinding(final ConnectActivity target, View source) {
    this.target = target;

    target.tvOff = Utils.findRequiredViewAsType(source, R.id.tv_off, "field 'tvOff'", TextView.class);
    // The message names both the field and the handler, so a missing iv_qr is reported against
    // both bindings.
    View qrView = Utils.findRequiredView(source, R.id.iv_qr, "field 'ivQr' and method 'onClick'");
    target.ivQr = Utils.castView(qrView, R.id.iv_qr, "field 'ivQr'", ImageView.class);
    clickQrView = qrView;
    clickQrView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvWifiname = Utils.findRequiredViewAsType(source, R.id.tv_wifiname, "field 'tvWifiname'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.rlNodata = Utils.findRequiredViewAsType(source, R.id.rl_nodata, "field 'rlNodata'", RelativeLayout.class);
    target.rlWifi = Utils.findRequiredViewAsType(source, R.id.rl_wifi, "field 'rlWifi'", RelativeLayout.class);
    // castView checks against LinearLayout here, so rl_nowifi must be a LinearLayout or a subclass
    // in the layout, while rlNodata and rlWifi are checked as RelativeLayout.
    target.rlNowifi = Utils.findRequiredViewAsType(source, R.id.rl_nowifi, "field 'rlNowifi'", LinearLayout.class);
    target.tvConnectError = Utils.findRequiredViewAsType(source, R.id.tv_connect_error, "field 'tvConnectError'", TextView.class);
    View noWifiHelpView = Utils.findRequiredView(source, R.id.iv_nowifihelp, "field 'ivNoWifiHelp' and method 'onClick'");
    target.ivNoWifiHelp = Utils.castView(noWifiHelpView, R.id.iv_nowifihelp, "field 'ivNoWifiHelp'", ImageView.class);
    clickNoWifiHelpView = noWifiHelpView;
    clickNoWifiHelpView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The center, refresh and code views only route clicks. ConnectActivity holds no field for
    // them and can tell them apart in onClick only by view id.
    clickCenterView = Utils.findRequiredView(source, R.id.iv_center, "method 'onClick'");
    clickCenterView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    clickRefreshView = Utils.findRequiredView(source, R.id.iv_shuaxin, "method 'onClick'");
    clickRefreshView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    clickCodeView = Utils.findRequiredView(source, R.id.tv_code, "method 'onClick'");
    clickCodeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Listeners are cleared after the fields. Every click view is non-null here, because the
   * constructor either set all five or threw.
   */
  @Override
  public void unbind() {
    ConnectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOff = null;
    target.ivQr = null;
    target.tvWifiname = null;
    target.recyclerView = null;
    target.rlNodata = null;
    target.rlWifi = null;
    target.rlNowifi = null;
    target.tvConnectError = null;
    target.ivNoWifiHelp = null;

    clickQrView.setOnClickListener(null);
    clickQrView = null;
    clickNoWifiHelpView.setOnClickListener(null);
    clickNoWifiHelpView = null;
    clickCenterView.setOnClickListener(null);
    clickCenterView = null;
    clickRefreshView.setOnClickListener(null);
    clickRefreshView = null;
    clickCodeView.setOnClickListener(null);
    clickCodeView = null;
  }
}
