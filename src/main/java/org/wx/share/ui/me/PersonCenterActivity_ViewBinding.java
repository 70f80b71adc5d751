/*
 * Connects PersonCenterActivity's fields to the views in its layout and sends clicks on eleven of
 * those views to the activity's single onClick(View) method, which has to tell them apart by view
 * id. The constructor finds each id under a root view, casts it to the field's type and stores it
 * on the activity. Views that also get a listener are kept in this binding's own fields so that
 * unbind() can detach them later. unbind() undoes both steps, and it may run only once per
 * binding; a second call throws.
 */
package org.wx.share.ui.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;

/**
 * Implements ButterKnife's Unbinder, so the activity can hold this object and release its views
 * when it is torn down.
 */
public class PersonCenterActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind() sets it back to null, and that null is also
     * how a second unbind() call is detected.
     */
    private PersonCenterActivity target;

    /**
     * These are the views that carry a click listener, kept here only so unbind() can remove those
     * listeners. The last four have no matching field on the activity.
     */
    private View ivHeadView;
    private View tvNicknameView;
    private View ivInfoView;
    private View rBUnLoginView;
    private View rlTelphoneView;
    private View rlResetpwdView;
    private View rlUnsubView;
    private View ivBarBackView;
    private View rlFeedbackView;
    private View rlVersionView;
    private View rlYszcView;

    /**
     * Searches from the window's decor view, so it must be called after the activity's content
     * view is set; otherwise the required lookups below fail.
     */
    public PersonCenterActivity_ViewBinding(PersonCenterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every lookup is required: if an id is absent under source, or its view is not of the
     * requested class, ButterKnife throws IllegalStateException naming the field in the quoted
     * description, and binding stops at that view.
     */
    public PersonCenterActivity_ViewBinding(final PersonCenterActivity target, View source) {
        this.target = target;

        target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
        // A view that is both a field and a click target is looked up untyped first and then cast,
        // so one lookup serves both the field and the listener.
        ivHeadView = Utils.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'onClick'");
        target.ivHead = Utils.castView(ivHeadView, R.id.iv_head, "field 'ivHead'", ImageView.class);
        // Every listener here forwards to the same target.onClick(v). ButterKnife's debouncing
        // base class drops repeat clicks that come in quick succession before they reach the
        // activity.
        ivHeadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        tvNicknameView = Utils.findRequiredView(source, R.id.tv_nickname, "field 'tvNickname' and method 'onClick'");
        target.tvNickname = Utils.castView(tvNicknameView, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
        tvNicknameView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvTelphone = Utils.findRequiredViewAsType(source, R.id.tv_telphone, "field 'tvTelphone'", TextView.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        target.ivVersionNew = Utils.findRequiredViewAsType(source, R.id.iv_version_new, "field 'ivVersionNew'", ImageView.class);
        target.tvUnsubscribe = Utils.findRequiredViewAsType(source, R.id.tv_unsubscribe, "field 'tvUnsubscribe'", TextView.class);
        ivInfoView = Utils.findRequiredView(source, R.id.iv_penson_info, "field 'ivInfo' and method 'onClick'");
        target.ivInfo = Utils.castView(ivInfoView, R.id.iv_penson_info, "field 'ivInfo'", ImageView.class);
        ivInfoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        rBUnLoginView = Utils.findRequiredView(source, R.id.btn_unlogin, "field 'rBUnLogin' and method 'onClick'");
        target.rBUnLogin = Utils.castView(rBUnLoginView, R.id.btn_unlogin, "field 'rBUnLogin'", RadioButton.class);
        rBUnLoginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // rBUnLogin1, v1 and v2 are bound as plain fields with no listener, so clicks on them
        // never reach onClick.
        target.rBUnLogin1 = Utils.findRequiredViewAsType(source, R.id.btn_unlogin1, "field 'rBUnLogin1'", RadioButton.class);
        target.v1 = Utils.findRequiredView(source, R.id.v_1, "field 'v1'");
        target.v2 = Utils.findRequiredView(source, R.id.v_2, "field 'v2'");
        rlTelphoneView = Utils.findRequiredView(source, R.id.rl_telphone, "field 'rlTelphone' and method 'onClick'");
        target.rlTelphone = Utils.castView(rlTelphoneView, R.id.rl_telphone, "field 'rlTelphone'", RelativeLayout.class);
        rlTelphoneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        rlResetpwdView = Utils.findRequiredView(source, R.id.rl_resetpwd, "field 'rlResetpwd' and method 'onClick'");
        target.rlResetpwd = Utils.castView(rlResetpwdView, R.id.rl_resetpwd, "field 'rlResetpwd'", RelativeLayout.class);
        rlResetpwdView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // No change or click listener is attached to swAudio by this binding.
        target.swAudio = Utils.findRequiredViewAsType(source, R.id.sw_audio, "field 'swAudio'", SwitchCompat.class);
        target.viewUnsub = Utils.findRequiredView(source, R.id.view_unsub, "field 'viewUnsub'");
        rlUnsubView = Utils.findRequiredView(source, R.id.rl_unsub, "field 'rlUnsub' and method 'onClick'");
        target.rlUnsub = Utils.castView(rlUnsubView, R.id.rl_unsub, "field 'rlUnsub'", RelativeLayout.class);
        rlUnsubView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The four views from here on exist only as click targets. The activity has no field for
        // them, so unbind() only clears their listener and this reference.
        ivBarBackView = Utils.findRequiredView(source, R.id.iv_bar_back, "method 'onClick'");
        ivBarBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        rlFeedbackView = Utils.findRequiredView(source, R.id.rl_feedback, "method 'onClick'");
        rlFeedbackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        rlVersionView = Utils.findRequiredView(source, R.id.rl_version, "method 'onClick'");
        rlVersionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        rlYszcView = Utils.findRequiredView(source, R.id.rl_yszc, "method 'onClick'");
        rlYszcView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Call it when the activity's views are no longer needed, so that the activity stops
     * referencing them; it must be called at most once.
     */
    @Override
    public void unbind() {
        PersonCenterActivity target = this.target;
        // A null target means unbind() already ran, so a repeated call fails at once instead of
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Afterwards every bound field on the activity is null, and activity code that touches one
        // of them after unbind() gets a NullPointerException.
        target.tvBarTitle = null;
        target.ivHead = null;
        target.tvNickname = null;
        target.tvTelphone = null;
        target.tvVersion = null;
        target.ivVersionNew = null;
        target.tvUnsubscribe = null;
        target.ivInfo = null;
        target.rBUnLogin = null;
        target.rBUnLogin1 = null;
        target.v1 = null;
        target.v2 = null;
        target.rlTelphone = null;
        target.rlResetpwd = null;
        target.swAudio = null;
        target.viewUnsub = null;
        target.rlUnsub = null;

        // Removing each listener drops the anonymous class that holds the activity, so the views
        // no longer keep the activity reachable through it.
        ivHeadView.setOnClickListener(null);
        ivHeadView = null;
        tvNicknameView.setOnClickListener(null);
        tvNicknameView = null;
        ivInfoView.setOnClickListener(null);
        ivInfoView = null;
        rBUnLoginView.setOnClickListener(null);
        rBUnLoginView = null;
        rlTelphoneView.setOnClickListener(null);
        rlTelphoneView = null;
        rlResetpwdView.setOnClickListener(null);
        rlResetpwdView = null;
        rlUnsubView.setOnClickListener(null);
        rlUnsubView = null;
        ivBarBackView.setOnClickListener(null);
        ivBarBackView = null;
        rlFeedbackView.setOnClickListener(null);
        rlFeedbackView = null;
        rlVersionView.setOnClickListener(null);
        rlVersionView = null;
        rlYszcView.setOnClickListener(null);
        rlYszcView = null;
    }
}
