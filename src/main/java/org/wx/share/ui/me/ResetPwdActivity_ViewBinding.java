/*
 * Fills ResetPwdActivity's six view fields from its layout and sends clicks on the back icon and
 * the submit button to the activity's onClick(View), which switches on the view id. These two
 * click targets are also kept here so unbind() can detach their listeners. unbind() clears the
 * fields and may run only once; a second call throws.
 */
package org.wx.share.ui.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;
import org.wx.share.view.MyEditView;

public class ResetPwdActivity_ViewBinding implements Unbinder {
    private ResetPwdActivity target;

    private View ivBarBackView;
    private View btnResetpwdView;

    public ResetPwdActivity_ViewBinding(ResetPwdActivity target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup throws IllegalStateException if the id is missing under source or the view is
     * not of the requested class. The quoted description names the field in that error.
     */
    public ResetPwdActivity_ViewBinding(final ResetPwdActivity target, View source) {
        this.target = target;

        target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
        ivBarBackView = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'ivBarBack' and method 'onClick'");
        target.ivBarBack = Utils.castView(ivBarBackView, R.id.iv_bar_back, "field 'ivBarBack'", ImageView.class);
        ivBarBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.etOldpwd = Utils.findRequiredViewAsType(source, R.id.et_oldpwd, "field 'etOldpwd'", MyEditView.class);
        target.etNewpwd = Utils.findRequiredViewAsType(source, R.id.et_newpwd, "field 'etNewpwd'", MyEditView.class);
        target.etNewpwd1 = Utils.findRequiredViewAsType(source, R.id.et_newpwd1, "field 'etNewpwd1'", MyEditView.class);
        btnResetpwdView = Utils.findRequiredView(source, R.id.btn_resetpwd, "field 'btnResetpwd' and method 'onClick'");
        target.btnResetpwd = Utils.castView(btnResetpwdView, R.id.btn_resetpwd, "field 'btnResetpwd'", RadioButton.class);
        // Clicks pass through ButterKnife's debouncing listener before reaching the activity's own
        // one-second check in onClick.
        btnResetpwdView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        ResetPwdActivity target = this.target;
        // A null target means the bindings were already cleared, so a second call fails at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBarTitle = null;
        target.ivBarBack = null;
        target.etOldpwd = null;
        target.etNewpwd = null;
        target.etNewpwd1 = null;
        target.btnResetpwd = null;

        // Detaching the listeners drops their references to the activity held by these two views.
        ivBarBackView.setOnClickListener(null);
        ivBarBackView = null;
        btnResetpwdView.setOnClickListener(null);
        btnResetpwdView = null;
    }
}
