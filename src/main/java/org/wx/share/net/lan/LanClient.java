/*
 * Builds a Retrofit client over OkHttp for a LAN peer at a given base URL and exposes its codeinfo
 * call as an Observable of the response text. The instance is cached statically along with the URL
 * it was built for, and it is rebuilt when a different URL is asked for. Every request gets a
 * device_type header, full body logging, a ten-second limit for connect, read and write, and retry
 * on connection failure.
 */
package org.wx.share.net.lan;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 局域网客户端
 */
public class LanClient {

    /**
     * Records the URL the cached instance was built for. The private constructor reads it to form
     * the Retrofit base.
     */
    public static String BaseUrl;
    /**
     * Ten seconds expressed in milliseconds, shared by the connect, read and write timeouts.
     */
    private static final int HTTP_CONNECTION_TIMEOUT = 10 * 1000;//超时时间
    private static LanClient mInstance;
    private OkHttpClient mOkHttpClient;
    private LanManager wxManager;

    /**
     * 获得client单例
     */
    public static LanClient getInstance(String baseUrl) {
        // A call with another URL builds a new client, so each lookup goes to its own address.
        if (!baseUrl.equals(BaseUrl)) mInstance = null;
        // This must be assigned before construction, because the constructor builds its base URL
        // from this field.
        BaseUrl = baseUrl;
        if (mInstance == null) {
            synchronized (LanClient.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a client.
                if (mInstance == null) {
                    mInstance = new LanClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * 构造器初始化
     */
    private LanClient() {
        // BODY logs the headers and full bodies of every request and response.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        //设置log打印的等级
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        //设置统一header的拦截器
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request oldRequest = chain.request();
                // header() replaces any existing device_type value rather than adding a second
                // one. Because this runs as a network interceptor, the application-level logger
                // sees the request before this header is added.
                Request newRequest = oldRequest.newBuilder()
                        .header("device_type", "app")
                        .build();
                return chain.proceed(newRequest);
            }
        };

        /*初始化OkHttpClient*/
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .addNetworkInterceptor(headerInterceptor)
                .retryOnConnectionFailure(true)//连接失败后是否重新连接
                .build();

        /*获取wxManager接口对象*/
        wxManager = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(BaseUrl + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(LanManager.class);
    }

    /**
     * 获取局域网服务端信息
     */
    public static Observable<String> codeInfo(String baseUrl) {
        // map reads the whole body into one String. If string() throws an IOException, it reaches
        // the subscriber as an onError.
        return getInstance(baseUrl).wxManager.codeInfo().map(ResponseBody::string);
    }
}
