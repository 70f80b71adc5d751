/*
 * Shows a message in a dialog with a transparent window and hands clicks on its cancel button to a
 * ChangeNetListener; the message is set afterwards through the chainable setMessage.
 */
package org.wx.share.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.wx.share.R;

public class ChangeNetDialog extends Dialog {
    private TextView mTvMsg;

    public ChangeNetDialog(Context context, ChangeNetListener cancelClick) {
        super(context, R.style.dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wifiloading, null, false);
        setContentView(view);
        mTvMsg = view.findViewById(R.id.tv_msg);
        setCanceledOnTouchOutside(false);
        // The back key can still cancel the dialog, but that path does not reach the
        // ChangeNetListener.
        setCancelable(true);
        // The button does not dismiss the dialog itself; closing it is left to the listener.
        view.findViewById(R.id.btn_cancel).setOnClickListener((v) -> {
            if (null != cancelClick) {
                cancelClick.onCancel();
            }
        });
    }

    public ChangeNetDialog setMessage(String msg) {
        mTvMsg.setText(msg);
        return this;
    }
}
