package com.dalteto.zhdc_mobile.entity;

/**
 * 离线项目数据的一项
 */
public class ProjectDataInfo {

    public String menuName;

    /**
     * 下载状态, 2 shows the switch off
     */
    public int isDownloaded;
}
