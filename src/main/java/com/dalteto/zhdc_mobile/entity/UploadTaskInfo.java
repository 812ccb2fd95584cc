/*
 * Serializable state of one upload task. On an IO error UploadHandler zeroes finished, speed and
 * blockSize and sets status to "Error".
 */
package com.dalteto.zhdc_mobile.entity;

import java.io.Serializable;

/**
 * Description: 有关上传的任务实体
 */
public class UploadTaskInfo implements Serializable {
    public String taskId;
    public String filePath;
    public String status;
    public long fileSize;
    public long finished;
    public int blockSize;
    public long speed;
    public String title;
    public String userName;
    public String AgentId;
    public String message;
}
