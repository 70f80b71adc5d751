package org.wx.share.net.lan;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 服务端网络服务接口集合
 */
public interface LanManager {
    /**
     * 获取信息
     */
    @Headers({
            "Content-Type: application/json;charset=UTF-8",
            "User-Agent: android"
    })
    @POST("/codeinfo")
    Observable<ResponseBody> codeInfo();
}
