/*
 * Extends Project with a company key. The constructor passes the project key, name and code to
 * Project's constructor and keeps the company key itself.
 */
package com.dalteto.zhdc_mobile.entity;

public class Propertys extends Project {

    /**
     * 分配成功人的公司主键
     */
    private String CompanyGuid;

    public Propertys(String projectGuid, String projectName, String projectCode, String companyGuid) {
        super(projectGuid, projectName, projectCode);
        this.CompanyGuid = companyGuid;
    }

    public String getCompanyGuid() {
        return CompanyGuid;
    }

    public void setCompanyGuid(String companyGuid) {
        CompanyGuid = companyGuid;
    }
}
