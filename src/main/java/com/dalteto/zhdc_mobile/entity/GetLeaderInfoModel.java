/*
 * Pairs a list of LeaderJson project and company keys with a boolean refresh flag. The constructor
 * sets both, and the getters and setters read or replace each one.
 */
package com.dalteto.zhdc_mobile.entity;

import java.util.List;

public class GetLeaderInfoModel {

    /**
     * 施工现场列表内容
     */
    private List<LeaderJson> Jsondatas;

    /**
     * 是否刷新当前任务, 即: 重新走所有流程
     */
    private boolean Isrefresh;

    public GetLeaderInfoModel(List<LeaderJson> jsondatas, boolean isrefresh) {
        Jsondatas = jsondatas;
        Isrefresh = isrefresh;
    }

    public List<LeaderJson> getJsondatas() {
        return Jsondatas;
    }

    public void setJsondatas(List<LeaderJson> jsondatas) {
        Jsondatas = jsondatas;
    }

    public boolean isIsrefresh() {
        return Isrefresh;
    }

    public void setIsrefresh(boolean isrefresh) {
        this.Isrefresh = isrefresh;
    }
}
