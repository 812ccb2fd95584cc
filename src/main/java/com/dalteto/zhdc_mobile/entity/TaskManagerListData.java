/*
 * Immutable row for the task manager list, pairing an app id and name with its pending upload
 * count. All three values are set in the constructor and read through getters.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 * 任务管理列表的一行: one app and how many of its uploads are pending.
 */
public class TaskManagerListData {

    private String appid;

    private String appName;

    private int uploadingCount;

    public TaskManagerListData(String appid, String appName, int uploadingCount) {
        this.appid = appid;
        this.appName = appName;
        this.uploadingCount = uploadingCount;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppName() {
        return appName;
    }

    public int getUploadingCount() {
        return uploadingCount;
    }
}
