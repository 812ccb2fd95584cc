/*
 * Builds Retrofit service proxies on OkHttp clients whose interceptors add JSON or XML content
 * headers, no-cache, and a bearer token on each request. Three static client builders each carry
 * one interceptor: the JSON one sends the app token, and the XML and web ones send the web token.
 * Of these, createService uses only the JSON builder. The public retrofitBuilder is shared state:
 * both factory methods overwrite its base URL, client and converter before building, and the
 * methods are synchronized so one build does not pick up another's settings. BaseApplication must
 * already exist when this class first loads, since a field initializer reads its address.
 */
package com.dalteto.zhdc_mobile.http;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    //转化XML的对象
    private static Strategy xmlStrategy = new AnnotationStrategy();
    //定义XML的构造对象
    private static Serializer xmlPersister = new Persister(xmlStrategy);
    //定义JSON拦截去
    private static OkHttpClient.Builder jsonClientBuilder = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
           // Header replaces any value of the same name already set on the incoming request, so
           // these two headers are always the interceptor's.
           Request.Builder requestBuilder = chain.request().newBuilder()
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .header("Cache-Control", "no-cache");
            // The check is a substring match on the full URL, query included, so any request whose
            // URL mentions "login" or "getAppurl" anywhere goes out unauthenticated. For example,
            // ".../getAppurl?SystemCode=x" gets no header, while ".../getUserInfo?..." gets
            // "Bearer <token>".
            String url = chain.request().url().url().toString();
            if (!url.contains("login") && !url.contains("getAppurl")){
                // The token is read on every request, so a refreshed token takes effect without
                // rebuilding the client.
                requestBuilder.header("Authorization",
                        "Bearer " + UserBaseInfo.getInstance().getToken());
            }
            Response response = chain.proceed(requestBuilder.build());
            // Prints the status of every response, successful or not, before handing it back
            // unchanged.
            LogUtils.print("错误码：" + response.code());
            return response;
        }
    });
    //定义XML拦截器
    private static OkHttpClient.Builder xmlClientBuilder = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder requestBuilder = chain.request().newBuilder()
                    .header("Content-Type", "text/xml; charset=utf-8") //发送的数据格式是xml
                    .header("Cache-Control", "no-cache");
            String url = chain.request().url().url().toString();
            // Unlike the JSON interceptor, only "login" is exempted here, so getAppurl would carry
            // the web token.
            if (!url.contains("login"))
                requestBuilder.header("Authorization", "Bearer " + UserBaseInfo.getInstance().getWebToken());
            Response response = chain.proceed(requestBuilder.build());
            LogUtils.print(response.code() + "");
            return response;
        }});
    //定义webAPI拦截器
    private static OkHttpClient.Builder webClientBuilder = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder requestBuilder = chain.request().newBuilder()
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .header("Cache-Control", "no-cache");
            String url = chain.request().url().url().toString();
            if (!url.contains("login")) {
                requestBuilder.header("Authorization", "Bearer " + UserBaseInfo.getInstance().getWebToken());
            }
            Response response = chain.proceed(requestBuilder.build());
            LogUtils.print(response.code() + "");
            return response;
        }});

    /**
     * Each call builds a fresh OkHttpClient from the shared JSON builder and takes the base URL
     * from BaseApplication at that moment, so an address change applies to services created
     * afterwards. The 90-second timeouts are re-set each time, which leaves the same values.
     */
    public static synchronized <S> S createService(Class<S> serviceClass) {
        jsonClientBuilder.connectTimeout(90, TimeUnit.SECONDS);
        jsonClientBuilder.readTimeout(90, TimeUnit.SECONDS);
        jsonClientBuilder.writeTimeout(90, TimeUnit.SECONDS);
        return retrofitBuilder.baseUrl(BaseApplication.getInstance().getAddress())
                .client(jsonClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(serviceClass);
    }

    //使用固定测试地址的接口
    public static synchronized <S> S createTestService(Class<S> serviceClass){
        // This local builder hides the static one and has no interceptor, so services from here
        // send no Content-Type, Cache-Control or Authorization header of their own.
        OkHttpClient.Builder jsonClientBuilder = new OkHttpClient.Builder();
        jsonClientBuilder.connectTimeout(90, TimeUnit.SECONDS);
        jsonClientBuilder.readTimeout(90, TimeUnit.SECONDS);
        jsonClientBuilder.writeTimeout(90, TimeUnit.SECONDS);
        // This reuses the shared builder, so its fixed base URL stays there until the next
        // createService call overwrites it.
        return retrofitBuilder
                .baseUrl("http://test-server.example/b/")
                .client(jsonClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(serviceClass);
    }

    //共用的retrofitBuilder对象
    public static Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(BaseApplication.getInstance().getAddress()).addCallAdapterFactory(RxJavaCallAdapterFactory.create());
}
