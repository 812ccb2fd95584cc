package com.dalteto.zhdc_mobile.entity;

/**
 * 清除缓存列表的一行
 */
public class ClearCacheListModel {

    /**
     * 离线包的 AppID
     */
    public String appId;

    public String appName;

    /**
     * 占用大小 (text)
     */
    public String dataSize;
}
