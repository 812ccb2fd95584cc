/*
 * Record of one finished upload: task id, file path, title, user, agent, upload date, status, tip
 * and size.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 * Description: 有关上传成功的任务的实体
 */
public class UploadCompleteTaskInfo {
    public String taskId;
    public String filePath;
    public String title;
    public String userName;
    public String AgentId;
    public String UploadDate;
    public String status;
    public String strTip;
    public long fileSize;

}
