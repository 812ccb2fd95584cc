/*
 * Holds one error report: module, app code, error code, message and user context, all fixed by the
 * single constructor in that argument order. The class has no getters or setters.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 * 日志上报的一条记录
 */
public class LogRequestParams {

    /**
     * 出错模块
     */
    private String ErrorModule;

    /**
     * 上报的应用代码
     */
    private String AppCode;

    private String ErrorCode;

    private String ErrorMessage;

    /**
     * 出错时的用户上下文
     */
    private String UserContext;

    public LogRequestParams(String errorModule, String appCode, String errorCode, String errorMessage,
                            String userContext) {
        ErrorModule = errorModule;
        AppCode = appCode;
        ErrorCode = errorCode;
        ErrorMessage = errorMessage;
        UserContext = userContext;
    }
}
