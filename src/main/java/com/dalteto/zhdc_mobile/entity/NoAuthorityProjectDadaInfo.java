/*
 * Links a project id to an app id, with an int download flag.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 * Description: 没有权限的项目的相关信息
 */
public class NoAuthorityProjectDadaInfo {

    public String projectId;
    public String appId;
    public int isDownloaded;
}
