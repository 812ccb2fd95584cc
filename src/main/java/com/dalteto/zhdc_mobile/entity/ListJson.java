/*
 * Pairs a list's class name with that list written as JSON text.
 */
package com.dalteto.zhdc_mobile.entity;

public class ListJson {

    //list类名
    public String listClass;
    //list列表json
    public String listJson;
}
