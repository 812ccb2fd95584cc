/*
 * Single-field item holding the project name shown in the selection list.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 * 项目选择列表的一项
 */
public class ProjectMenu {

    public String ProjectName;
}
