/*
 * Login request body filled field by field through setters. It carries credentials, enterprise and
 * system codes, app version and channel, device details, the push registration id and the
 * language. Only login name, enterprise code and system code have getters; the other values can be
 * set but not read back through this class.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 * 登录请求体。Field names are the JSON keys sent to the login API.
 */
public class RequestLoginModel {

    private String LoginName;

    /**
     * 加密后的密码
     */
    private String Password;

    private String EnterpriseCode;

    private String SystemCode;

    private String AppVersion;

    private String AppChannel;

    /**
     * DeviceId, DeviceModel and DeviceVersion are separate strings, and nothing here checks their
     * format.
     */
    private String DeviceId;

    private String DeviceModel;

    private String DeviceVersion;

    /**
     * 推送注册id
     */
    private String MessagePushId;

    /**
     * "EN" 或 "CN"
     */
    private String Language;

    public String getLoginName() {
        return LoginName;
    }

    public void setLoginName(String loginName) {
        LoginName = loginName;
    }

    /**
     * The caller must pass the password already encrypted; this class stores whatever text it is
     * given.
     */
    public void setPassword(String password) {
        Password = password;
    }

    public String getEnterpriseCode() {
        return EnterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        EnterpriseCode = enterpriseCode;
    }

    public String getSystemCode() {
        return SystemCode;
    }

    public void setSystemCode(String systemCode) {
        SystemCode = systemCode;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setAppChannel(String appChannel) {
        AppChannel = appChannel;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        DeviceModel = deviceModel;
    }

    public void setDeviceVersion(String deviceVersion) {
        DeviceVersion = deviceVersion;
    }

    public void setMessagePushId(String messagePushId) {
        MessagePushId = messagePushId;
    }

    public void setLanguage(String language) {
        Language = language;
    }
}
