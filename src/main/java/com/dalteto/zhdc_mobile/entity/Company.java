/*
 * Value object for a company with its name, code and the projects under it. Values are set once in
 * the constructor and read through getters.
 */
package com.dalteto.zhdc_mobile.entity;

import java.util.List;

/**
 * 公司及其下属项目
 */
public class Company {

    private String CompanyId;

    private String CompanyName;

    /**
     * 上级id, "" for a top-level company
     */
    private String ParentId;

    private String Code;

    private List<Project> ListProject;

    public Company(String companyId, String companyName, String parentId, String code, List<Project> listProject) {
        CompanyId = companyId;
        CompanyName = companyName;
        ParentId = parentId;
        Code = code;
        ListProject = listProject;
    }

    public String getCompanyId() {
        return CompanyId;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getCode() {
        return Code;
    }

    public List<Project> getListProject() {
        // Returns the same list object passed to the constructor, so a caller's changes to it show
        // in this company.
        return ListProject;
    }
}
