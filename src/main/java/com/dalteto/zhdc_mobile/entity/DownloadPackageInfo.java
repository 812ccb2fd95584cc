package com.dalteto.zhdc_mobile.entity;

import java.io.Serializable;

/**
 * 离线包下载任务的附加信息, kept in the download's extra1 and saved with it.
 */
public class DownloadPackageInfo extends PackageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String fileName;

    public String url;

    /**
     * 下载后zip的完整路径
     */
    public String filepath;

    /**
     * 开始下载时的IsDownloaded
     */
    public int isDownloadStatus;

    public int groupId;
}
