/*
 * Binds CameraShareActivity's views and click handlers with ButterKnife. The constructor looks up
 * each required view in the source view, casts it where the activity has a typed field, and keeps
 * the five clickable views so unbind can detach their listeners. Every click is routed to the
 * activity's single onClick through a DebouncingOnClickListener. unbind can run only once: a
 * second call throws IllegalStateException because target is already null.
 */
package org.wx.share.ui.camera;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.wx.share.R;
import org.wx.share.view.TimeView;

public class CameraShareActivity_ViewBinding implements Unbinder {
    private CameraShareActivity target;

    private View ivFlashbulbView;

    private View ivSwitchView;

    private View tvBitrateView;

    private View ivChangeView;

    private View tvReturnView;

    public CameraShareActivity_ViewBinding(CameraShareActivity target) {
        // Searches the whole window, using its decor view as the root.
        this(target, target.getWindow().getDecorView());
    }

    public CameraShareActivity_ViewBinding(final CameraShareActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent from the layout, and the description
        // string names the field in that message.
        target.viewStatus = Utils.findRequiredView(source, R.id.view_status, "field 'viewStatus'");
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", TextureView.class);
        target.timeView = Utils.findRequiredViewAsType(source, R.id.timeView, "field 'timeView'", TimeView.class);
        view = Utils.findRequiredView(source, R.id.iv_flashbulb, "field 'ivFlashbulb' and method 'onClick'");
        target.ivFlashbulb = Utils.castView(view, R.id.iv_flashbulb, "field 'ivFlashbulb'", ImageView.class);
        ivFlashbulbView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_switch, "field 'ivSwitch' and method 'onClick'");
        target.ivSwitch = Utils.castView(view, R.id.iv_switch, "field 'ivSwitch'", ImageView.class);
        ivSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_bitrate, "field 'tvBitrate' and method 'onClick'");
        target.tvBitrate = Utils.castView(view, R.id.tv_bitrate, "field 'tvBitrate'", TextView.class);
        tvBitrateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
        // iv_change and tv_return have no field in the activity, only the click handler, so just
        // the view reference is kept for unbind.
        view = Utils.findRequiredView(source, R.id.iv_change, "method 'onClick'");
        ivChangeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_return, "method 'onClick'");
        tvReturnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        CameraShareActivity target = this.target;
        // Clearing target first makes any later call fail at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewStatus = null;
        target.textureView = null;
        target.timeView = null;
        target.ivFlashbulb = null;
        target.ivSwitch = null;
        target.tvBitrate = null;
        target.relativeLayout = null;

        // The anonymous listeners capture target, so clearing them stops the views from keeping
        // the activity reachable.
        ivFlashbulbView.setOnClickListener(null);
        ivFlashbulbView = null;
        ivSwitchView.setOnClickListener(null);
        ivSwitchView = null;
        tvBitrateView.setOnClickListener(null);
        tvBitrateView = null;
        ivChangeView.setOnClickListener(null);
        ivChangeView = null;
        tvReturnView.setOnClickListener(null);
        tvReturnView = null;
    }
}
