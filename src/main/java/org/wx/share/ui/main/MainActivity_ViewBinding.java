package org.wx.share.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;
import org.wx.share.view.ShadowViewRelativeLayout;

/**
 * Binds MainActivity's annotated fields and its onClick handler to the views under a root view,
 * and unbind() reverses every assignment.
 */
public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View view7f080107;

    private View view7f080114;

    private View view7f0801a3;

    private View view7f0801a4;

    private View view7f0801a6;

    private View view7f0801a7;

    private View view7f0801ab;

    private View view7f0801ae;

    private View view7f0801af;

    private View view7f0801b3;

    private View view7f0801c9;

    private View view7f080264;

    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_center, "field 'ivCenter' and method 'onClick'");
        target.ivCenter = Utils.castView(view, R.id.iv_center, "field 'ivCenter'", ImageView.class);
        view7f080107 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_qr, "field 'ivQr' and method 'onClick'");
        target.ivQr = Utils.castView(view, R.id.iv_qr, "field 'ivQr'", ImageView.class);
        view7f080114 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
        target.tvDoc = Utils.findRequiredViewAsType(source, R.id.tv_doc, "field 'tvDoc'", TextView.class);
        target.tvPhoto = Utils.findRequiredViewAsType(source, R.id.tv_photo, "field 'tvPhoto'", TextView.class);
        target.tvAudioandvideo = Utils.findRequiredViewAsType(source, R.id.tv_audioandvideo, "field 'tvAudioandvideo'", TextView.class);
        target.tvDesktopsync = Utils.findRequiredViewAsType(source, R.id.tv_desktopsync, "field 'tvDesktopsync'", TextView.class);
        target.tvMouse = Utils.findRequiredViewAsType(source, R.id.tv_mouse, "field 'tvMouse'", TextView.class);
        target.tvCamera = Utils.findRequiredViewAsType(source, R.id.tv_camera, "field 'tvCamera'", TextView.class);
        target.tvShare = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'tvShare'", TextView.class);
        view = Utils.findRequiredView(source, R.id.shadowViewRelativeLayout, "field 'shadowViewRelativeLayout' and method 'onClick'");
        target.shadowViewRelativeLayout = Utils.castView(view, R.id.shadowViewRelativeLayout, "field 'shadowViewRelativeLayout'", ShadowViewRelativeLayout.class);
        view7f0801c9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_playing, "field 'rlPlaying' and method 'onClick'");
        target.rlPlaying = Utils.castView(view, R.id.rl_playing, "field 'rlPlaying'", RelativeLayout.class);
        view7f0801af = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_stopplay, "field 'rlStopPlay' and method 'onClick'");
        target.rlStopPlay = Utils.castView(view, R.id.rl_stopplay, "field 'rlStopPlay'", RelativeLayout.class);
        view7f0801b3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvShaing = Utils.findRequiredViewAsType(source, R.id.tv_shaing, "field 'tvShaing'", TextView.class);
        target.llFunction = Utils.findRequiredViewAsType(source, R.id.ll_function, "field 'llFunction'", LinearLayout.class);
        target.tvPlaying = Utils.findRequiredViewAsType(source, R.id.tv_playing, "field 'tvPlaying'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_photo, "method 'onClick'");
        view7f0801ae = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_camera, "method 'onClick'");
        view7f0801a4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_audioandvideo, "method 'onClick'");
        view7f0801a3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_doc, "method 'onClick'");
        view7f0801a7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_mouse, "method 'onClick'");
        view7f0801ab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_off, "method 'onClick'");
        view7f080264 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_desktopsync, "method 'onClick'");
        view7f0801a6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCenter = null;
        target.ivQr = null;
        target.ivBg = null;
        target.tvDoc = null;
        target.tvPhoto = null;
        target.tvAudioandvideo = null;
        target.tvDesktopsync = null;
        target.tvMouse = null;
        target.tvCamera = null;
        target.tvShare = null;
        target.shadowViewRelativeLayout = null;
        target.rlPlaying = null;
        target.rlStopPlay = null;
        target.tvShaing = null;
        target.llFunction = null;
        target.tvPlaying = null;

        view7f080107.setOnClickListener(null);
        view7f080107 = null;
        view7f080114.setOnClickListener(null);
        view7f080114 = null;
        view7f0801a3.setOnClickListener(null);
        view7f0801a3 = null;
        view7f0801a4.setOnClickListener(null);
        view7f0801a4 = null;
        view7f0801a6.setOnClickListener(null);
        view7f0801a6 = null;
        view7f0801a7.setOnClickListener(null);
        view7f0801a7 = null;
        view7f0801ab.setOnClickListener(null);
        view7f0801ab = null;
        view7f0801ae.setOnClickListener(null);
        view7f0801ae = null;
        view7f0801af.setOnClickListener(null);
        view7f0801af = null;
        view7f0801b3.setOnClickListener(null);
        view7f0801b3 = null;
        view7f0801c9.setOnClickListener(null);
        view7f0801c9 = null;
        view7f080264.setOnClickListener(null);
        view7f080264 = null;
    }
}
