/*
 * Connects FeedBackActivity's annotated fields to their views and routes clicks on back, submit
 * and the result button to its onClick, then clears it all in unbind. The type radio buttons and
 * the text field are only looked up here; their listeners are set by the activity's initEvent. The
 * clickable views are kept in fields so unbind can remove their listeners, and unbind works only
 * once.
 */
package org.wx.share.ui.me;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  private View ivBarBackView;

  private View btnTijiaoView;

  private View btnResultView;

  /**
   * Uses the window's decor view as the root, so ids are searched across the whole activity
   * layout.
   */
  public FeedBackActivity_ViewBinding(FeedBackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
    this.target = target;

    View view;
    target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
    target.ivBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
    ivBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rbNeed = Utils.findRequiredViewAsType(source, R.id.rb_need, "field 'rbNeed'", RadioButton.class);
    target.rbFeed = Utils.findRequiredViewAsType(source, R.id.rb_feed, "field 'rbFeed'", RadioButton.class);
    target.etFeed = Utils.findRequiredViewAsType(source, R.id.et_feed, "field 'etFeed'", EditText.class);
    target.tvFeedCount = Utils.findRequiredViewAsType(source, R.id.tv_feed_count, "field 'tvFeedCount'", TextView.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    // Required lookup with a cast: the description names the field and method in the error raised
    // if the id is missing or the view is not a RadioButton.
    view = Utils.findRequiredView(source, R.id.btn_tijiao, "field 'btnTijiao' and method 'onClick'");
    target.btnTijiao = Utils.castView(view, R.id.btn_tijiao, "field 'btnTijiao'", RadioButton.class);
    btnTijiaoView = view;
    // Clicks pass ButterKnife's debouncing listener before the activity's own 1000 ms guard and
    // 5-second submit throttle.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // btnTijiao1 is bound as a field only, with no click route; the activity only hides it.
    target.btnTijiao1 = Utils.findRequiredViewAsType(source, R.id.btn_tijiao1, "field 'btnTijiao1'", RadioButton.class);
    target.llFeed = Utils.findRequiredViewAsType(source, R.id.ll_feed, "field 'llFeed'", LinearLayout.class);
    // The view with id ll_ok fills the llResult field, the panel the activity shows after a send.
    target.llResult = Utils.findRequiredViewAsType(source, R.id.ll_ok, "field 'llResult'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_result, "field 'btnResult' and method 'onClick'");
    target.btnResult = Utils.castView(view, R.id.btn_result, "field 'btnResult'", RadioButton.class);
    btnResultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivResult = Utils.findRequiredViewAsType(source, R.id.iv_result, "field 'ivResult'", ImageView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    target.tvResultMsg = Utils.findRequiredViewAsType(source, R.id.tv_result_msg, "field 'tvResultMsg'", TextView.class);
  }

  @Override
  public void unbind() {
    FeedBackActivity target = this.target;
    // A second unbind fails here instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears each bound field so the activity keeps no view references after unbind.
    target.tvBarTitle = null;
    target.ivBarBack = null;
    target.rbNeed = null;
    target.rbFeed = null;
    target.etFeed = null;
    target.tvFeedCount = null;
    target.etPhone = null;
    target.btnTijiao = null;
    target.btnTijiao1 = null;
    target.llFeed = null;
    target.llResult = null;
    target.btnResult = null;
    target.ivResult = null;
    target.tvResult = null;
    target.tvResultMsg = null;

    // Removing the listeners drops the references they hold to the activity.
    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
    btnTijiaoView.setOnClickListener(null);
    btnTijiaoView = null;
    btnResultView.setOnClickListener(null);
    btnResultView = null;
  }
}
