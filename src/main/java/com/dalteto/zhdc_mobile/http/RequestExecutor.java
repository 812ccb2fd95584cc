package com.dalteto.zhdc_mobile.http;

import com.google.gson.Gson;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.callback.HttpCallback;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestExecutor<T> {
    public RequestExecutor(String api, String requestType, T request, boolean isWebAPI, HttpCallback httpCallback){
        //1、设置请求对象
        String url = BaseApplication.getInstance().getAddress() + api;
        String Authorization = "";
        if (!api.equals("api/Account/PasswordVerificationCode")
                && !api.equals("Api/Account/Password")
                && !api.equals("Api/Account/VerifyCode")) {
            Authorization = "Bearer " + UserBaseInfo.getInstance().getToken();
            if (isWebAPI) {
                Authorization = "Bearer " + UserBaseInfo.getInstance().getWebToken();
            }
        }
        Request okHttpRequest = null;
        if (requestType.equals("GET")) {
            okHttpRequest = new Request.Builder()
                    .a(url)
                    .b("Content-Type", "application/json;charset=UTF-8")
                    .b("Authorization", Authorization).build();
        }
        if (requestType.equals("POST")) {
            Gson localGson = new Gson();
            String postRequestBody = localGson.toJson(request);
            RequestBody body = RequestBody.create(MediaType.b("application/json;charset=UTF-8"), postRequestBody);
            if (!api.equals("api/Account/PasswordVerificationCode")
                    && !api.equals("Api/Account/Password")
                    && !api.equals("Api/Account/VerifyCode")) {
                okHttpRequest = new Request.Builder()
                        .a(url)
                        .b("Content-Type", "application/json;charset=UTF-8")
                        .b("Authorization", Authorization).a(body).build();
            } else {
                okHttpRequest = new Request.Builder()
                        .a(url)
                        .b("Content-Type", "application/json;charset=UTF-8")
                        .a(body).build();
            }
        }
        if (requestType.equals("PUT")) {
            Gson localGson = new Gson();
            String postRequestBody = localGson.toJson(request);
            RequestBody body = RequestBody.create(MediaType.b("application/json;charset=UTF-8"), postRequestBody);
            if (!api.equals("api/Account/PasswordVerificationCode") && !api.equals("Api/Account/Password") && !api.equals("Api/Account/VerifyCode")) {
                okHttpRequest = new Request.Builder()
                        .a(url).b("Content-Type", "application/json;charset=UTF-8")
                        .b("Authorization", Authorization).c(body).build();
            } else {
                okHttpRequest = new Request.Builder()
                        .a(url)
                        .b("Content-Type", "application/json;charset=UTF-8")
                        .c(body).build();
            }
        }

        //2、设置httpClient,并且同步请求网络和回调
        OkHttpClient httpClient = new OkHttpClient.Builder().a(90, TimeUnit.SECONDS).b(90,TimeUnit.SECONDS).build();
        try {
            Response response = httpClient.newCall(okHttpRequest).execute();
            if (response.c()) {
                httpCallback.onNext(response);
            } else {
                httpCallback.onError(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
