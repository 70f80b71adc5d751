/*
 * Looks up views by id under a root view, stores typed references in 16 MainActivity fields, and
 * routes clicks on 12 views to the single MainActivity.onClick through debouncing listeners. The
 * activity's layout must already be set, because each required lookup throws if its id is absent.
 * unbind nulls those fields, detaches the 12 listeners and drops the target, so it can run only
 * once per binding.
 */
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
    /**
     * Becomes null in unbind; that null is how a second unbind is detected.
     */
    private MainActivity target;

    /**
     * These View fields keep every view that got a click listener, so unbind can detach it; seven
     * of them, such as rlPhotoView, have no matching field on the activity.
     */
    private View ivCenterView;

    private View ivQrView;

    private View rlAudioandvideoView;

    private View rlCameraView;

    private View rlDesktopsyncView;

    private View rlDocView;

    private View rlMouseView;

    private View rlPhotoView;

    private View rlPlayingView;

    private View rlStopPlayView;

    private View shadowViewRelativeLayoutView;

    private View tvOffView;

    /**
     * Binds against the window's decor view, so the whole window content is searched.
     */
    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // The description text names the field and method in the exception thrown when the id is
        // not found.
        view = Utils.findRequiredView(source, R.id.iv_center, "field 'ivCenter' and method 'onClick'");
        // castView checks the view's type; a layout view of another class fails here, naming the
        // field.
        target.ivCenter = Utils.castView(view, R.id.iv_center, "field 'ivCenter'", ImageView.class);
        ivCenterView = view;
        // The debouncing listener drops a click that arrives before the previous one has been
        // reset on the main thread, so a quick double tap, even on two different views, reaches
        // onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every bound view calls the same onClick, which must tell them apart by
                // v.getId().
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_qr, "field 'ivQr' and method 'onClick'");
        target.ivQr = Utils.castView(view, R.id.iv_qr, "field 'ivQr'", ImageView.class);
        ivQrView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views bound only as fields get no listener, so nothing for them is stored here and
        // unbind only nulls the activity field.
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
        shadowViewRelativeLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_playing, "field 'rlPlaying' and method 'onClick'");
        target.rlPlaying = Utils.castView(view, R.id.rl_playing, "field 'rlPlaying'", RelativeLayout.class);
        rlPlayingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_stopplay, "field 'rlStopPlay' and method 'onClick'");
        target.rlStopPlay = Utils.castView(view, R.id.rl_stopplay, "field 'rlStopPlay'", RelativeLayout.class);
        rlStopPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvShaing = Utils.findRequiredViewAsType(source, R.id.tv_shaing, "field 'tvShaing'", TextView.class);
        target.llFunction = Utils.findRequiredViewAsType(source, R.id.ll_function, "field 'llFunction'", LinearLayout.class);
        target.tvPlaying = Utils.findRequiredViewAsType(source, R.id.tv_playing, "field 'tvPlaying'", TextView.class);
        // This view is wanted only for its click, so it is kept here and never assigned to the
        // activity.
        view = Utils.findRequiredView(source, R.id.rl_photo, "method 'onClick'");
        rlPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_camera, "method 'onClick'");
        rlCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_audioandvideo, "method 'onClick'");
        rlAudioandvideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_doc, "method 'onClick'");
        rlDocView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_mouse, "method 'onClick'");
        rlMouseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // tv_off, like the other method-only views, exists only in tvOffView after binding.
        view = Utils.findRequiredView(source, R.id.tv_off, "method 'onClick'");
        tvOffView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_desktopsync, "method 'onClick'");
        rlDesktopsyncView = view;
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
        // A second unbind throws instead of failing later on the already-nulled view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields stops it from keeping the view tree alive after it is torn
        // down.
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

        // Each anonymous listener holds target, so removing it breaks the link from the view back
        // to the activity.
        ivCenterView.setOnClickListener(null);
        ivCenterView = null;
        ivQrView.setOnClickListener(null);
        ivQrView = null;
        rlAudioandvideoView.setOnClickListener(null);
        rlAudioandvideoView = null;
        rlCameraView.setOnClickListener(null);
        rlCameraView = null;
        rlDesktopsyncView.setOnClickListener(null);
        rlDesktopsyncView = null;
        rlDocView.setOnClickListener(null);
        rlDocView = null;
        rlMouseView.setOnClickListener(null);
        rlMouseView = null;
        rlPhotoView.setOnClickListener(null);
        rlPhotoView = null;
        rlPlayingView.setOnClickListener(null);
        rlPlayingView = null;
        rlStopPlayView.setOnClickListener(null);
        rlStopPlayView = null;
        shadowViewRelativeLayoutView.setOnClickListener(null);
        shadowViewRelativeLayoutView = null;
        tvOffView.setOnClickListener(null);
        tvOffView = null;
    }
}
