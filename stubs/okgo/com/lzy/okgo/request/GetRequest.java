// Stand-in for OkGo's GET request (com.lzy.okgo.request.GetRequest): a URL and its headers, sent
// through OkGo's OkHttp client.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class GetRequest<T> implements Serializable {

    private final String mUrl;
    private final LinkedHashMap<String, String> mHeaders = new LinkedHashMap<>();

    /**
     * Starts with no headers, unlike OkGo, whose request adds default Accept-Language, User-Agent
     * and common headers.
     */
    public GetRequest(String url) {
        mUrl = url;
    }

    public GetRequest<T> headers(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public Call getRawCall() {
        Request.Builder builder = new Request.Builder().url(mUrl).get();
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return OkGo.getInstance().getOkHttpClient().newCall(builder.build());
    }
}
