/*
 * Simple XML body with one optional Propertyid element; strict = false makes reading ignore any
 * elements it does not map.
 */
package com.dalteto.zhdc_mobile.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetPropertys",strict = false)
public class GetPropertys {

    /**
     * 任务指派人的公司主键
     */
    @Element(name = "Propertyid", required = false)
    private int Propertyid;

    public GetPropertys(int propertyId) {
        Propertyid = propertyId;
    }
}
