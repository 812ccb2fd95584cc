/*
 * Request body for an SSO link, with link type and target app fixed by the constructor.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 * 创建SSO链接的请求体
 */
public class SSOLinkParam {

    /**
     * 链接类型
     */
    private String LinkType;

    /**
     * 目标应用
     */
    private String App;

    public SSOLinkParam(String linkType, String app) {
        LinkType = linkType;
        App = app;
    }
}
