package com.dalteto.zhdc_mobile.entity;

/**
 * 清除缓存列表的一行
 */
public class ClearCacheListModel {

    public String appName;

    /**
     * 占用大小 (text)
     */
    public String dataSize;
}
