/*
 * Blocking progress dialog with a transparent window and a message line from dialog_loading;
 * setMessage is chainable.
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

public class LoadingDialog extends Dialog {
    private TextView mTvMsg;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false);
        setContentView(view);
        mTvMsg = view.findViewById(R.id.tv_msg);
        setCanceledOnTouchOutside(false);
        // Neither outside touches nor the back key close it, so the caller has to call dismiss.
        setCancelable(false);
    }

    public LoadingDialog setMessage(String msg) {
        mTvMsg.setText(msg);
        return this;
    }
}
