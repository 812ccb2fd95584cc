/*
 * Immutable project record with ID, name and code, set in the constructor and read through
 * getters; Company holds a list of these.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 * 项目; Propertys extends it.
 */
public class Project {

    /**
     * 项目主键
     */
    private String ProjectID;

    private String ProjectName;

    private String ProjectCode;

    /**
     * Arguments come in the order ID, name, code.
     */
    public Project(String projectID, String projectName, String projectCode) {
        ProjectID = projectID;
        ProjectName = projectName;
        ProjectCode = projectCode;
    }

    public String getProjectID() {
        return ProjectID;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public String getProjectCode() {
        return ProjectCode;
    }
}
