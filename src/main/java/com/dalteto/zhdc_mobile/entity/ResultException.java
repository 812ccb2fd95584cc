package com.dalteto.zhdc_mobile.entity;

/**
 * Thrown when the envelope's statusCode is not a success; the message is its statusDesc.
 */
public class ResultException extends RuntimeException {

    private final int statusCode;

    public ResultException(int statusCode, String statusDesc) {
        super(statusDesc);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
