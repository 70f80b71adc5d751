/*
 * Static facade over a Retrofit WXManager for the account service. Each public method builds a
 * JSON body or plain arguments, adds the token from WXApp where the endpoint takes one, and
 * returns an Observable of the raw response text. The client is a lazily built singleton tied to
 * the wx.server property: it is rebuilt whenever that address changes, and HeadUrl follows the
 * same address. As a Retrofit RxJava call, nothing is sent until the returned Observable is
 * subscribed.
 */
package org.wx.share.net;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import org.wx.share.WXApp;

/**
 * 账号服务客户端
 */
public class WXClient {

    /**
     * 头像等文件的地址前缀（即账号服务地址），与服务返回的相对路径（以 / 开头）拼成完整地址
     */
    public static String HeadUrl = serverUrl();

    /**
     * 10 000 ms, applied separately to connect, read and write.
     */
    private static final int HTTP_CONNECTION_TIMEOUT = 10 * 1000;//超时时间
    private static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=UTF-8");
    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static WXClient mInstance;
    private final String baseUrl;
    private final WXManager wxManager;

    /**
     * 账号服务地址：系统属性 wx.server，未设置时为本机 http://127.0.0.1:8090（末尾不带 /）
     */
    private static String serverUrl() {
        String url = System.getProperty("wx.server", "http://127.0.0.1:8090");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * 获得client单例；服务地址改变时按新地址重建
     */
    private static synchronized WXClient getInstance() {
        String url = serverUrl();
        // Compared with the freshly read property, so changing wx.server at run time makes the
        // next call build a new client and drop the old one.
        if (mInstance == null || !mInstance.baseUrl.equals(url)) {
            mInstance = new WXClient(url);
            // HeadUrl is assigned only here and at class load, so it always matches the current
            // client's address.
            HeadUrl = url;
        }
        return mInstance;
    }

    /**
     * 构造器初始化
     */
    private WXClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // BASIC 级别只记录请求行和状态，请求体里的密码与返回的令牌不进日志
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        //设置统一header的拦截器
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // header() replaces any device_type already on the request, so each request
                // carries exactly one device_type with the value app.
                Request newRequest = chain.request().newBuilder()
                        .header("device_type", "app")
                        .build();
                return chain.proceed(newRequest);
            }
        };

        // Logging is an application interceptor and the header one is a network interceptor, so
        // the header is added after logging sees the request and is applied again on each network
        // attempt, such as a redirect.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .addNetworkInterceptor(headerInterceptor)
                .build();

        // Retrofit needs a base URL that ends in /, and serverUrl strips it, so the slash is put
        // back here.
        wxManager = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(WXManager.class);
    }

    /**
     * 由键值对组成 JSON 请求体，值为 null 的键不写入
     */
    private static RequestBody jsonBody(Object... keyValues) {
        // true makes the object ordered, so keys are serialized in the order they are given.
        JSONObject json = new JSONObject(true);
        // i + 1 < length skips a trailing unpaired key, for example ("a",1,"b") writes only a;
        // each key must be a String, or the cast throws.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // put keeps null values; they are dropped only when toJSONString serializes, because
            // fastjson skips nulls by default.
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        return RequestBody.create(JSON_TYPE, json.toJSONString());
    }

    /**
     * Every call goes through getInstance, so an address change takes effect on the next request.
     */
    private static WXManager api() {
        return getInstance().wxManager;
    }

    /**
     * 当前登录令牌
     */
    private static String token() {
        // Depends on Application.onCreate having run; the token is read when the WXClient method
        // is called, not when the Observable is subscribed.
        return WXApp.getInstance.apptoken;
    }

    /**
     * 上传文件（头像）
     */
    public static Observable<String> upload(RequestBody body) {
        // ResponseBody.string reads the whole body; an IOException thrown there reaches the
        // subscriber's onError.
        return api().upload(body).map(ResponseBody::string);
    }

    /**
     * 登陆
     */
    public static Observable<String> userLogin(String username, String password) {
        // The body is {"username":…,"password":…} in that order, since jsonBody keeps insertion
        // order.
        return api().userLogin(jsonBody("username", username, "password", password)).map(ResponseBody::string);
    }

    /**
     * 获取注册验证码（更换手机号也用它）
     */
    public static Observable<String> getRegCode(String phone) {
        return api().getRegCode(jsonBody("phone", phone)).map(ResponseBody::string);
    }

    /**
     * 用户注册
     */
    public static Observable<String> userReg(String password, String phone, String code) {
        // phone comes first in the body although it is the second parameter.
        return api().userReg(jsonBody("phone", phone, "password", password, "code", code)).map(ResponseBody::string);
    }

    /**
     * 获取强制更新
     */
    public static Observable<String> getUpdate(String appid) {
        return api().getUpdate(appid).map(ResponseBody::string);
    }

    /**
     * 注销账号
     */
    public static Observable<String> logoutUser(String phone, String code) {
        // The token goes as a separate first argument, outside the JSON body.
        return api().logoutUser(token(), jsonBody("phone", phone, "code", code)).map(ResponseBody::string);
    }

    /**
     * 发送注销验证码
     */
    public static Observable<String> logoutSms(String phone) {
        return api().logoutSms(token(), jsonBody("phone", phone)).map(ResponseBody::string);
    }

    /**
     * 添加反馈意见
     */
    public static Observable<String> addFeedback(String content, int type, String contact) {
        return api().addFeedback(token(), jsonBody("content", content, "type", type, "contact", contact)).map(ResponseBody::string);
    }

    /**
     * 无需登录的添加反馈
     */
    public static Observable<String> addVisitorFeedback(String content, int type, String contact) {
        // The same body as addFeedback, but without a token.
        return api().addVisitorFeedback(jsonBody("content", content, "type", type, "contact", contact)).map(ResponseBody::string);
    }

    /**
     * 修改头像与昵称；headPath 为 null 时不改头像
     */
    public static Observable<String> changeUserInfo(String headPath, String name) {
        // When headPath is null, jsonBody drops it and the body holds only name.
        return api().changeUserInfo(token(), jsonBody("headPath", headPath, "name", name)).map(ResponseBody::string);
    }

    /**
     * 更换手机号（登录账号）
     */
    public static Observable<String> changeUserPhone(String phone) {
        // Reuses the changeUserInfo endpoint with a body that holds only phone, so neither name
        // nor headPath is sent.
        return api().changeUserInfo(token(), jsonBody("phone", phone)).map(ResponseBody::string);
    }

    /**
     * 扫描电脑端登录二维码
     */
    public static Observable<String> scanQrCode(String qrCode) {
        return api().scanQrCode(token(), jsonBody("qrCode", qrCode)).map(ResponseBody::string);
    }

    /**
     * 获取当前用户的账号信息
     */
    public static Observable<String> accountByUserId() {
        // The user id comes from WXApp rather than a parameter, so it must be filled in before
        // this is called.
        return api().accountByUserId(token(), jsonBody("userId", WXApp.getInstance.userId)).map(ResponseBody::string);
    }

    /**
     * 用户协议
     */
    public static Observable<String> userAgreement(String pfid, int type) {
        // pfid and type are passed as separate arguments to WXManager, not in a JSON body.
        return api().userAgreement(token(), pfid, type).map(ResponseBody::string);
    }

    /**
     * 隐私协议
     */
    public static Observable<String> privacyAgreement(String pfid, int type) {
        return api().privacyAgreement(token(), pfid, type).map(ResponseBody::string);
    }

    /**
     * 校验注册验证码
     */
    public static Observable<String> checkRegisterCode(String phone, String code) {
        return api().checkRegisterCode(jsonBody("phone", phone, "code", code)).map(ResponseBody::string);
    }

    /**
     * 验证手机号是否已注册
     */
    public static Observable<String> phoneIsUse(String phone) {
        // Sends the current token even though the check concerns only a phone number.
        return api().phoneIsUse(token(), jsonBody("phone", phone)).map(ResponseBody::string);
    }

    /**
     * 校验忘记密码验证码
     */
    public static Observable<String> checkForgetPasswordCode(String phone, String code) {
        return api().checkForgetPasswordCode(jsonBody("phone", phone, "code", code)).map(ResponseBody::string);
    }

    /**
     * 忘记密码后更新密码
     */
    public static Observable<String> forgetPassUpdate(String phone, String password, String code) {
        return api().forgetPassUpdate(jsonBody("phone", phone, "password", password, "code", code)).map(ResponseBody::string);
    }

    /**
     * 获取忘记密码时的验证码
     */
    public static Observable<String> getForgetPassCode(String phone) {
        // phone is passed straight to WXManager, not wrapped in a JSON body.
        return api().getForgetPassCode(phone).map(ResponseBody::string);
    }

    /**
     * 修改密码
     */
    public static Observable<String> updatePassword(String newPassword, String oldPassword) {
        // The body lists oldPassword before newPassword, the reverse of the parameter order, so
        // callers pass the new password first.
        return api().updatePassword(token(), jsonBody("oldPassword", oldPassword, "newPassword", newPassword)).map(ResponseBody::string);
    }
}
