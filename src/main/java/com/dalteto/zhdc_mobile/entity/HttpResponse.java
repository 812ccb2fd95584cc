/*
 * Mutable holder for the response envelope. Its status code, description and data text are set and
 * read through plain accessors, and callers judge success from statusCode and parse data
 * themselves.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 * 接口返回的统一外层：{"statusCode":int,"statusDesc":string,"data":string}。
 * data carries JSON text, which callers parse themselves.
 */
public class HttpResponse {

    private int statusCode;

    private String statusDesc;

    private String data;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
