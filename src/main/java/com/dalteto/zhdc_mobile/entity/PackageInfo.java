package com.dalteto.zhdc_mobile.entity;

import java.io.Serializable;

/**
 * packageSize is text, so it must be parsed before sizes can be compared. Serializable so that
 * DownloadPackageInfo keeps these fields when a download is saved.
 */
public class PackageInfo implements Serializable {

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
