package org.wx.share.net.signal.callback;

/**
 * 请求
 */
public interface CallbackRequest {

    //请求成功回调
    public void onSuccess(String result);

    //请求异常回调
    public void onError(String msg);



}
