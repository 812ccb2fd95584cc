package com.dalteto.zhdc_mobile.entity;

/**
 * packageSize is text, so it must be parsed before sizes can be compared.
 */
public class PackageInfo {

    /**
     * 可以理解为"资源包的id"
     */
    public String packageId;

    /**
     * API预系统,与APPID相同
     */
    public String appID;

    /**
     * 应用名称
     */
    public String appName;

    /**
     * 资源包的ETag
     */
    public String packageETag;

    /**
     * 资源包大小
     */
    public String packageSize;
}
