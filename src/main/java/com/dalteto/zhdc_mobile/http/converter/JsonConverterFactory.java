/*
 * Retrofit converter factory that sends every request body and every response through one Gson
 * instance. Request parameters are written with a Gson adapter resolved for their declared type.
 * Responses are handed to JsonResponseBodyConverter, which unwraps the server's status envelope.
 */
package com.dalteto.zhdc_mobile.http.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class JsonConverterFactory extends Converter.Factory {

    public static JsonConverterFactory create() {
        return create(new Gson());
    }

    public static JsonConverterFactory create(Gson gson) {
        return new JsonConverterFactory(gson);
    }

    private final Gson gson;

    private JsonConverterFactory(Gson gson) {
        // Fails at construction, so a null Gson never reaches the converters.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                    Annotation[] annotations, Retrofit retrofit) {
        // The declared return type is not used for parsing; every response is read as the
        // HttpResponse envelope. Because this factory claims every type, any factory registered
        // after it would not be consulted for responses.
        return new JsonResponseBodyConverter<Object>(gson, type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                     Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                                     Retrofit retrofit) {
        // The adapter is looked up for each method parameter's declared type, so a field-less or
        // generic type serializes as Gson sees that type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }

}
