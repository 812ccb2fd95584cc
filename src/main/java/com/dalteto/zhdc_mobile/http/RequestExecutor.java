/*
 * Performs one blocking HTTP call from inside its constructor and reports the result to an
 * HttpCallback. The URL is the app address with the api path appended. GET sends no body, while
 * POST and PUT send the request object serialized by Gson as JSON. Because execute() blocks until
 * the server answers or the 90-second timeouts expire, an instance must be created off Android's
 * main thread, where network calls are refused.
 */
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
        String authorization = "";
        // The three account endpoints are compared exactly and case-sensitively, so the differing
        // "api"/"Api" prefixes must match as written. All other paths get the app token, or the
        // web token when isWebAPI is true.
        if (!api.equals("api/Account/PasswordVerificationCode")
                && !api.equals("Api/Account/Password")
                && !api.equals("Api/Account/VerifyCode")) {
            authorization = "Bearer " + UserBaseInfo.getInstance().getToken();
            if (isWebAPI) {
                authorization = "Bearer " + UserBaseInfo.getInstance().getWebToken();
            }
        }
        // requestType is matched only against the exact strings "GET", "POST" and "PUT". Any other
        // value, lowercase included, builds no request and leaves this null.
        Request okHttpRequest = null;
        if (requestType.equals("GET")) {
            okHttpRequest = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .header("Authorization", authorization).build();
        }
        if (requestType.equals("POST")) {
            Gson gson = new Gson();
            String postRequestBody = gson.toJson(request);
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), postRequestBody);
            // The same three-way exemption is repeated so that these account calls carry no
            // Authorization header at all, rather than an empty one.
            if (!api.equals("api/Account/PasswordVerificationCode")
                    && !api.equals("Api/Account/Password")
                    && !api.equals("Api/Account/VerifyCode")) {
                okHttpRequest = new Request.Builder()
                        .url(url)
                        .header("Content-Type", "application/json;charset=UTF-8")
                        .header("Authorization", authorization).post(body).build();
            } else {
                okHttpRequest = new Request.Builder()
                        .url(url)
                        .header("Content-Type", "application/json;charset=UTF-8")
                        .post(body).build();
            }
        }
        if (requestType.equals("PUT")) {
            Gson gson = new Gson();
            String postRequestBody = gson.toJson(request);
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), postRequestBody);
            if (!api.equals("api/Account/PasswordVerificationCode") && !api.equals("Api/Account/Password") && !api.equals("Api/Account/VerifyCode")) {
                okHttpRequest = new Request.Builder()
                        .url(url).header("Content-Type", "application/json;charset=UTF-8")
                        .header("Authorization", authorization).put(body).build();
            } else {
                okHttpRequest = new Request.Builder()
                        .url(url)
                        .header("Content-Type", "application/json;charset=UTF-8")
                        .put(body).build();
            }
        }

        //2、设置httpClient,并且同步请求网络和回调
        OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(90, TimeUnit.SECONDS).readTimeout(90, TimeUnit.SECONDS).build();
        // The response stays null until execute() returns. The catch therefore reports
        // onError(null) only when the call itself failed. An exception thrown from onNext or
        // onError after a response exists is printed but not reported a second time.
        Response response = null;
        try {
            response = httpClient.newCall(okHttpRequest).execute();
            // isSuccessful covers status codes 200 to 299. Either way, the callback receives the
            // raw Response and is responsible for reading its body.
            if (response.isSuccessful()) {
                httpCallback.onNext(response);
            } else {
                httpCallback.onError(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (response == null) {
                httpCallback.onError(null);
            }
        }
    }
}
