/*
 * Callbacks for text that was sent and for text left when the input closes.
 */
package org.wx.share.view.customEdit;

/**
 * 发送消息接口
 */
public interface OnInputSendListener {
	public void onSendMsg(String msg);
	public void onHideMsg(String msg);
}
