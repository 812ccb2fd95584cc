package com.dalteto.zhdc_mobile.entity;

/**
 * 公告信息, parsed from the notice JSON text.
 */
public class NoticeInfoModel {

    public String Title;

    public String Content;

    /**
     * 是否锁死（"0"否）
     */
    public String Lock;

    /**
     * 生效开始时间
     */
    public String EffectiveStartDate;

    /**
     * 生效结束时间
     */
    public String EffectiveEndDate;
}
