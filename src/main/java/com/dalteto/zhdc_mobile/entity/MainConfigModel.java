package com.dalteto.zhdc_mobile.entity;

public class MainConfigModel {

    /**
     * 应用名称
     */
    public String name;

    /**
     * 图标路径
     */
    public String androidicon;

    /**
     * 排序
     */
    public String orderby;

    /**
     * 首页应用类型 0—第三方跳转 1—离线包 2——网页在线地址
     */
    public String type;

    /**
     * 在线地址路径
     */
    public String onlineurl;

    /**
     * 离线地址路径
     */
    public String onofflineurl;

    /**
     * 应用主键
     */
    public int appid;

    /**
     * 版本号
     */
    public String packageversion;

}
