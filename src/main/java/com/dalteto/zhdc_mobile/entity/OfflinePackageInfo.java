package com.dalteto.zhdc_mobile.entity;

/**
 * 离线资源包, one row of tab_offline_package_info. Names follow the server's JSON keys.
 */
public class OfflinePackageInfo {

    public String PackageId;

    public String AppID;

    public String AppName;

    public int AppOrder;

    /**
     * 所属分组id
     */
    public int AppGroupId;

    public String PackageETag;

    /**
     * 资源包大小 (text)
     */
    public String PackageSize;

    /**
     * 0 未下载, 1 已下载, 2 有更新
     */
    public int IsDownloaded;
}
