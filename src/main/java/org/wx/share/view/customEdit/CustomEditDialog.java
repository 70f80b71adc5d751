/*
 * Shows a full-width input strip at the bottom of the screen and passes the typed text to an
 * OnInputSendListener. onCreate fills the field with strMsg, and a text watcher enables the send
 * button only while the field holds text. A send tap is throttled to one per DB_CLICK_TIME
 * milliseconds. It hands the text to onSendMsg, hides the soft keyboard, sets bSend and dismisses.
 * The dismiss listener then gives onHideMsg an empty string after a send, or the unsent draft
 * otherwise.
 */
package org.wx.share.view.customEdit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import org.wx.share.R;
import org.wx.share.utils.EmptyUtil;

public class CustomEditDialog extends Dialog {
	private EditText mEtInput;
	private Context mContext;
	private OnInputSendListener mListener;
	/**
	 * Set only by a send tap, so the dismiss listener can tell a send from a cancel.
	 */
	private boolean bSend = false;
	private static final int DB_CLICK_TIME = 1000;
	/**
	 * Time of the last accepted send tap; the starting 0 lets the first tap through.
	 */
	private long dbclickTime = 0;
	private String strMsg;
	private Button mBtnSend;

	public CustomEditDialog(Context context, int themeResId,
			String strMsg, OnInputSendListener inputSendListener) {
		super(context, themeResId);
		mContext = context;
		mListener = inputSendListener;
		this.strMsg = strMsg;
	}

	public CustomEditDialog(Context context) {
		// Theme 0 makes Dialog use its default theme; with an empty prefill the button starts
		// disabled, and with no listener taps do nothing.
		this(context, 0, "", null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_dialog_layout);
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		mEtInput = findViewById(R.id.et_send);
		mBtnSend = findViewById(R.id.bt_send);
		
		// Prefilled text puts the cursor at its end; with none, the disabled look is set here,
		// because the text watcher only fires on later edits.
		if (EmptyUtil.isNotEmpty(strMsg)) {
			mEtInput.setText(strMsg);
			mEtInput.setSelection(mEtInput.getText().length());
		} else {
			mBtnSend.setEnabled(false);
			mBtnSend.setBackgroundResource(R.drawable.bg_unsendkey);
			mBtnSend.setTextColor(mContext.getResources().getColor(
					R.color.color_6d6d6d));
		}
		
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: two taps 400 ms apart give a difference of 400, not over 1000, so the
				// second is ignored; the timestamp updates even when the listener is null.
				if ((System.currentTimeMillis() - dbclickTime) > DB_CLICK_TIME) {
					dbclickTime = System.currentTimeMillis();
					if (mListener != null) {
						mListener.onSendMsg(mEtInput.getText().toString());
						closeKeybord(mEtInput, mContext);
						hideSystemSoftInput(mEtInput, mContext);
						// Must be set before dismiss(), because the dismiss listener reads it.
						bSend = true;
						dismiss();
					}
				}
			}
		});
		
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null) {
					if (bSend) {
						mListener.onHideMsg("");
					}else {
						// A cancel or outside touch passes the text still in the field.
						mListener.onHideMsg(mEtInput.getText().toString());
					}
				} 
			}
		});
		
		mEtInput.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					mBtnSend.setEnabled(false);
					mBtnSend.setBackgroundResource(R.drawable.bg_unsendkey);
					mBtnSend.setTextColor(mContext.getResources().getColor(
							R.color.color_6d6d6d));
				} else {
					mBtnSend.setEnabled(true);
					mBtnSend.setBackgroundResource(R.drawable.bg_sendkey);
					mBtnSend.setTextColor(mContext.getResources().getColor(
							R.color.color_DE6F6F));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});

	}

	/**
	 * Asks the system InputMethodManager, with no flags, to hide the keyboard attached to the
	 * field's window.
	 */
	public static void closeKeybord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * Same request with HIDE_NOT_ALWAYS; it takes the service from the dialog's own getContext(),
	 * not from the context parameter.
	 */
	private void hideSystemSoftInput(EditText mEditText, Context mContext) {
		InputMethodManager manager = ((InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		manager.hideSoftInputFromWindow(mEditText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
