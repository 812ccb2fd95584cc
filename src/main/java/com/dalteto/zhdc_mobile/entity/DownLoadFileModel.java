/*
 * Describes one file to download: its name, its address and where it is written.
 */
package com.dalteto.zhdc_mobile.entity;

public class DownLoadFileModel {

    /**
     * 文件名
     */
    public String fileName;

    /**
     * 文件路径
     */
    public String fileUrl;

    /**
     * 下载存储路径
     */
    public String writeToPath;

}
