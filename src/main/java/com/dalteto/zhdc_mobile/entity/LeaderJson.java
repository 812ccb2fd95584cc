/*
 * Holds one project key and one company key as strings, set by the constructor and changeable
 * through setters. GetLeaderInfoModel and GetLeaderChartInfoModel carry lists of these.
 */
package com.dalteto.zhdc_mobile.entity;

public class LeaderJson {

    /**
     * 施工现场项目主键
     */
    private String Projectguid;

    /**
     * 登录人所属公司主键
     */
    private String Comanyguid;

    public LeaderJson(String projectguid, String comanyguid) {
        Projectguid = projectguid;
        Comanyguid = comanyguid;
    }

    public String getProjectguid() {
        return Projectguid;
    }

    public void setProjectguid(String projectguid) {
        Projectguid = projectguid;
    }

    public String getComanyguid() {
        return Comanyguid;
    }

    public void setComanyguid(String comanyguid) {
        Comanyguid = comanyguid;
    }
}
