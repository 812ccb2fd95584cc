// Stand-in for the face-scan module's HTTP holder (com.dalteto.mobile.http.HttpClient): keeps the
// Retrofit the app hands it for the module's calls to the face service.
package com.dalteto.mobile.http;

import retrofit2.Retrofit;

public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private Retrofit mRetrofit;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void setRetrofit(Retrofit retrofit) {
        mRetrofit = retrofit;
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }
}
