package com.dalteto.zhdc_mobile.entity;

/**
 * The same envelope as HttpResponse. T names what the data text holds; data itself stays the
 * JSON text, so getData() is a String even on the raw type.
 */
public class ResultResponse<T> extends HttpResponse {
}
