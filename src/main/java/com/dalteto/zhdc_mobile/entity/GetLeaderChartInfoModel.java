/*
 * Pairs a list of LeaderJson project and company keys with an int refresh flag, both set by the
 * constructor.
 */
package com.dalteto.zhdc_mobile.entity;

import java.util.List;

public class GetLeaderChartInfoModel {

    /**
     * 施工现场列表内容
     */
    private List<LeaderJson> Jsondatas;

    /**
     * 是否刷新当前任务, 即: 重新走所有流程
     */
    private int Refresh;

    public GetLeaderChartInfoModel(List<LeaderJson> jsondatas, int isrefresh) {
        Jsondatas = jsondatas;
        Refresh = isrefresh;
    }

    public List<LeaderJson> getJsondatas() {
        return Jsondatas;
    }

    public void setJsondatas(List<LeaderJson> jsondatas) {
        Jsondatas = jsondatas;
    }

    /**
     * Returns the stored int Refresh unchanged; it is not converted to true or false.
     */
    public int isIsrefresh() {
        return Refresh;
    }

    public void setIsrefresh(int isrefresh) {
        this.Refresh = isrefresh;
    }
}
