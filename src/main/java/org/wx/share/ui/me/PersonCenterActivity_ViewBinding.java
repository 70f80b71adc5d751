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

public class PersonCenterActivity_ViewBinding implements Unbinder {
    private PersonCenterActivity target;

    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view5;
    private View view6;
    private View view7;
    private View view8;
    private View view9;
    private View view10;
    private View view11;

    public PersonCenterActivity_ViewBinding(PersonCenterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PersonCenterActivity_ViewBinding(final PersonCenterActivity target, View source) {
        this.target = target;

        target.tvBarTitle = Utils.findRequiredViewAsType(source, R.id.tv_bar_title, "field 'tvBarTitle'", TextView.class);
        view1 = Utils.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'onClick'");
        target.ivHead = Utils.castView(view1, R.id.iv_head, "field 'ivHead'", ImageView.class);
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view2 = Utils.findRequiredView(source, R.id.tv_nickname, "field 'tvNickname' and method 'onClick'");
        target.tvNickname = Utils.castView(view2, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvTelphone = Utils.findRequiredViewAsType(source, R.id.tv_telphone, "field 'tvTelphone'", TextView.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        target.ivVersionNew = Utils.findRequiredViewAsType(source, R.id.iv_version_new, "field 'ivVersionNew'", ImageView.class);
        target.tvUnsubscribe = Utils.findRequiredViewAsType(source, R.id.tv_unsubscribe, "field 'tvUnsubscribe'", TextView.class);
        view3 = Utils.findRequiredView(source, R.id.iv_penson_info, "field 'ivInfo' and method 'onClick'");
        target.ivInfo = Utils.castView(view3, R.id.iv_penson_info, "field 'ivInfo'", ImageView.class);
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view4 = Utils.findRequiredView(source, R.id.btn_unlogin, "field 'rBUnLogin' and method 'onClick'");
        target.rBUnLogin = Utils.castView(view4, R.id.btn_unlogin, "field 'rBUnLogin'", RadioButton.class);
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.rBUnLogin1 = Utils.findRequiredViewAsType(source, R.id.btn_unlogin1, "field 'rBUnLogin1'", RadioButton.class);
        target.v1 = Utils.findRequiredView(source, R.id.v_1, "field 'v1'");
        target.v2 = Utils.findRequiredView(source, R.id.v_2, "field 'v2'");
        view5 = Utils.findRequiredView(source, R.id.rl_telphone, "field 'rlTelphone' and method 'onClick'");
        target.rlTelphone = Utils.castView(view5, R.id.rl_telphone, "field 'rlTelphone'", RelativeLayout.class);
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view6 = Utils.findRequiredView(source, R.id.rl_resetpwd, "field 'rlResetpwd' and method 'onClick'");
        target.rlResetpwd = Utils.castView(view6, R.id.rl_resetpwd, "field 'rlResetpwd'", RelativeLayout.class);
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.swAudio = Utils.findRequiredViewAsType(source, R.id.sw_audio, "field 'swAudio'", SwitchCompat.class);
        target.viewUnsub = Utils.findRequiredView(source, R.id.view_unsub, "field 'viewUnsub'");
        view7 = Utils.findRequiredView(source, R.id.rl_unsub, "field 'rlUnsub' and method 'onClick'");
        target.rlUnsub = Utils.castView(view7, R.id.rl_unsub, "field 'rlUnsub'", RelativeLayout.class);
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view8 = Utils.findRequiredView(source, R.id.iv_bar_back, "method 'onClick'");
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view9 = Utils.findRequiredView(source, R.id.rl_feedback, "method 'onClick'");
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view10 = Utils.findRequiredView(source, R.id.rl_version, "method 'onClick'");
        view10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view11 = Utils.findRequiredView(source, R.id.rl_yszc, "method 'onClick'");
        view11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        PersonCenterActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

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

        view1.setOnClickListener(null);
        view1 = null;
        view2.setOnClickListener(null);
        view2 = null;
        view3.setOnClickListener(null);
        view3 = null;
        view4.setOnClickListener(null);
        view4 = null;
        view5.setOnClickListener(null);
        view5 = null;
        view6.setOnClickListener(null);
        view6 = null;
        view7.setOnClickListener(null);
        view7 = null;
        view8.setOnClickListener(null);
        view8 = null;
        view9.setOnClickListener(null);
        view9 = null;
        view10.setOnClickListener(null);
        view10 = null;
        view11.setOnClickListener(null);
        view11 = null;
    }
}
