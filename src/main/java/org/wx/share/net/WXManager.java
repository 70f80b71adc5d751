package org.wx.share.net;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 网络服务接口集合
 */
public interface WXManager {

    /**
     * 上传文件
     *
     * @param body
     * @return
     */
    @POST("/gateway/basic/upload/hero/file")
    Observable<ResponseBody> upload(@Body RequestBody body);

    /**
     * 登陆
     *
     * @param body
     * @return
     */
    @POST("/gateway/user/user/login")
    Observable<ResponseBody> userLogin(@Body RequestBody body);

    /**
     * 获取注册验证码
     */
    @Headers({
            "Content-Type: application/json;charset=UTF-8",
            "User-Agent: android"
    })
    @POST("/gateway/user/edu/cloud/v3/send/register/sms/captcha")
    Observable<ResponseBody> getRegCode(@Body RequestBody body);

    /**
     * 用户注册
     */
    @POST("/gateway/user/edu/cloud/v3/register/user/by/phoneNumber")
    Observable<ResponseBody> userReg(@Body RequestBody body);

    /**
     * 获取强制更新
     */
    @GET("/classroom/v1/appmanager/getupdate")
    Observable<ResponseBody> getUpdate(@Query("appid") String appid);

    /**
     * 退出当前登陆账户
     */
    @POST("/gateway/user/edu/cloud/v3/logout/user")
    Observable<ResponseBody> logoutUser(@Header("access_token") String token, @Body RequestBody body);

    /**
     * 发送登出验证码
     */
    @POST("/gateway/user/edu/cloud/v3/send/logout/sms/captcha")
    Observable<ResponseBody> logoutSms(@Header("access_token") String token, @Body RequestBody body);

    /**
     * 添加反馈意见
     *
     * @param token
     * @param body
     * @return
     */
    @POST("/gateway/basic/feedbackManage/addFeedback")
    Observable<ResponseBody> addFeedback(@Header("access_token") String token, @Body RequestBody body);

    /**
     * 无需登录的添加反馈
     */
    @POST("/gateway/basic/feedbackManage/hero/addFeedback")
    Observable<ResponseBody> addVisitorFeedback(@Body RequestBody body);

    /**
     * 修改用户信息
     *
     * @param token
     * @param body
     * @return
     */
    @POST("/gateway/user/user/modify/user")
    Observable<ResponseBody> changeUserInfo(@Header("access_token") String token, @Body RequestBody body);

    /**
     * 扫描二维码
     */
    @POST("/gateway/user/user/scanQrCode")
    Observable<ResponseBody> scanQrCode(@Header("access_token") String token, @Body RequestBody body);

    /**
     * 获取账号信息
     *
     * @param token
     * @param body
     * @return
     */
    @POST("/gateway/user/edu/cloud/get/account/by/userId")
    Observable<ResponseBody> accountByUserId(@Header("access_token") String token, @Body RequestBody body);

    /**
     * 用户协议
     *
     * @param token
     * @param pfid
     * @param type
     * @return
     */
    @POST("/gateway/basic/userAgreement/hero/userAgreement")
    Observable<ResponseBody> userAgreement(@Header("access_token") String token, @Query("pfid") String pfid, @Query("type") int type);

    /**
     * 隐私协议
     *
     * @param token
     * @param pfid
     * @param type
     * @return
     */
    @POST("/gateway/basic/userAgreement/hero/privacyAgreement")
    Observable<ResponseBody> privacyAgreement(@Header("access_token") String token, @Query("pfid") String pfid, @Query("type") int type);

    /**
     * 检查是否有新版本
     *
     * @param token
     * @param currentVersion
     * @param packageName
     * @return
     */
    @GET("/gateway/basic/software/hero/checkLastVersion")
    Observable<ResponseBody> checkLastVersion(@Header("access_token") String token, @Query("currentVersion") String currentVersion, @Query("packageName") String packageName);

    /**
     * 下载应用
     */
    @POST("/gateway/basic/software/hero/downloadApp")
    Observable<ResponseBody> downloadApp(@Header("access_token") String token, @Body RequestBody body);

    /**
     * 校验注册验证码
     */
    @POST("/gateway/user/user/hero/check/registerCode")
    Observable<ResponseBody> checkRegisterCode(@Body RequestBody body);

    /**
     * 验证手机号是否可以使用
     *
     * @param token
     * @param body
     * @return
     */
    @POST("/gateway/user/user/hero/phone/isUse")
    Observable<ResponseBody> phoneIsUse(@Header("access_token") String token, @Body RequestBody body);

    /**
     * 校验忘记密码验证码
     *
     * @param body
     * @return
     */
    @POST("/gateway/user/user/check/forgetPasswordCode")
    Observable<ResponseBody> checkForgetPasswordCode(@Body RequestBody body);

    /**
     * 忘记密码后更新密码
     */
    @POST("/gateway/user/user/app/forgetPassUpdate")
    Observable<ResponseBody> forgetPassUpdate(@Body RequestBody body);

    /**
     * 获取忘记密码时的验证码
     *
     * @param username
     * @return
     */
    @GET("/gateway/user/user/getForgetPassCode/{username}")
    Observable<ResponseBody> getForgetPassCode(@Path("username") String username);

    /**
     * 修改密码
     *
     * @param token
     * @param body
     * @return
     */
    @POST("/gateway/user/user/updatePassword")
    Observable<ResponseBody> updatePassword(@Header("access_token") String token, @Body RequestBody body);
}
