/*
 * Turns each response body into the server's HttpResponse envelope, passing it through only when
 * the envelope reports success and otherwise throwing ResultException.
 */
package com.dalteto.zhdc_mobile.http.converter;

import com.google.gson.Gson;
import com.dalteto.zhdc_mobile.entity.HttpResponse;
import com.dalteto.zhdc_mobile.entity.ResultException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    JsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return parseResponse(value);
    }

    public T parseResponse(ResponseBody responseBody) throws IOException {
        // string() reads the whole body into memory and consumes it, so the body cannot be read
        // again.
        HttpResponse httpResponse = gson.fromJson(responseBody.string(), HttpResponse.class);
        // The status checked here is the statusCode field in the JSON, not the HTTP status. Only
        // 200 returns, and it returns the envelope itself, so T must be HttpResponse or a
        // supertype. Any other code throws, for example 401 becomes ResultException(401, desc),
        // with 204 treated the same way.
        if (httpResponse.getStatusCode() == 200) {
            return (T) httpResponse;
        }else if (httpResponse.getStatusCode() == 204){
            throw new ResultException(httpResponse.getStatusCode(), httpResponse.getStatusDesc());
        }else {
            throw new ResultException(httpResponse.getStatusCode(), httpResponse.getStatusDesc());
        }

    }
}
