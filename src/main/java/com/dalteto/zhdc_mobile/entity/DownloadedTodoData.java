/*
 * Serializable record of one downloaded to-do message: its id, its type and its download status.
 */
package com.dalteto.zhdc_mobile.entity;

import java.io.Serializable;

/***
 * 本地下载缓存的数据实体 ——首页获取待办写数据库
 */
public class DownloadedTodoData implements Serializable {
    public String messageId;
    public String messageType;//操作
    public String downloadStatus;
}
