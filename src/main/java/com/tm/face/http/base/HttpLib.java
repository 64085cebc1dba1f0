/*
 * Builds, on the first initHttpRx call, a Retrofit implementation of the given API interface over
 * an OkHttp client, and keeps it in the static httpApi. initHttpRx must run before any request. It
 * stores the HttpLibConfig: init reads its base URL, and the interceptor reads its header map on
 * every request. A header changed through updateConfigHeader therefore applies to the next request
 * without rebuilding the client.
 */
package com.tm.face.http.base;

import android.content.Context;

import com.tm.face.http.gson.CustomConverterFactory;
import com.tm.face.http.gson.ShowJson;
import com.tm.face.root.AppConfig;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HttpLib {
    /**
     * Null until the first initHttpRx call, and typed Object, so it must be cast to the interface
     * passed there.
     */
    protected static Object httpApi;
    private static HttpLib httpBase;
    public static HttpLibConfig httpLibConfig;

    private static void init(Class apiClass) {
        OkHttpClient.Builder build = new OkHttpClient.Builder();
        // Optional config.json "api_host" (scheme://host:port): HttpApi's fixed-host calls go there.
        Map<String, String> config = AppConfig.getConfig();
        // A null map, a missing key or a value that HttpUrl.parse rejects leaves apiHost null, and
        // then no request is redirected.
        HttpUrl apiHost = config == null || config.get("api_host") == null ? null : HttpUrl.parse(config.get("api_host"));
        // 设置全局的请求头 适用于直接将其他参数传入到head中
        build.addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            HttpUrl url = chain.request().url();
            if (apiHost != null && (url.host().equals("center.api.example") || url.host().equals("video.api.example")))
                request.url(url.newBuilder().scheme(apiHost.scheme()).host(apiHost.host()).port(apiHost.port()).build());
            request.removeHeader("User-Agent");
            request.addHeader("Connection", "close");
            for (String keys : httpLibConfig.getHeaders().keySet()) {
                // header() replaces any header of the same name, so a map entry wins over the
                // request's own value; a null value makes requireNonNull throw and that call fail.
                request.header(keys, Objects.requireNonNull(httpLibConfig.getHeaders().get(keys)));
            }
            return chain.proceed(request.build());
        });

        // okhttp
        build.connectTimeout(10, TimeUnit.SECONDS);
        build.writeTimeout(10, TimeUnit.SECONDS);
        build.readTimeout(10, TimeUnit.SECONDS);
        build.retryOnConnectionFailure(true);
        // As a network interceptor it logs the rewritten URL and the final headers, with full
        // bodies.
        build.addNetworkInterceptor(new HttpLoggingInterceptor(new ShowJson()).setLevel(HttpLoggingInterceptor.Level.BODY));


        // retrofit 初始化
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(httpLibConfig.getReleaseBaseUrl())
                .client(build.build())
                .addConverterFactory(CustomConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();

        // 生成对应HttpAPi的子类
        httpApi = retrofit.create(apiClass);
    }

    /**
     * desc:可以在后续动态的修改添加头部参数
     */
    public static void updateConfigHeader(String key, String value) {
        // Before initHttpRx there is no config, so the call does nothing.
        if (httpLibConfig == null)
            return;
        try {
            httpLibConfig.getHeaders().remove(key);
            httpLibConfig.getHeaders().put(key, value);
        } catch (Exception e) {
        }
    }


    /**
     * desc:初始化框架
     */

    public static void initHttpRx(Context context, HttpLibConfig httpLibConfig, Class apiClass) {
        // The config is replaced on every call, but the client and API are built only once. Later
        // calls change the headers the interceptor reads, but not the base URL or the interface.
        HttpLib.httpLibConfig = httpLibConfig;
        if (httpBase == null) {
            httpBase = new HttpLib();
            init(apiClass);
        }
    }


}
