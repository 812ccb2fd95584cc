package com.dalteto.zhdc_mobile.entity;

/**
 * 离线包分组, one row of table_offline_group.
 */
public class OfflinePackageGroupInfo {

    public int GroupId;

    public String GroupName;

    public int GroupOrder;
}
