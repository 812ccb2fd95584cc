/*
 * Write-only holder of the login name, token and its expiry text. Values are set one at a time
 * through setters, and there are no getters.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 * 刷新token所需的当前登录信息
 */
public class RefreshTokenModel {

    private String LoginName;

    private String Token;

    private String TokenExpiryDate;

    public void setLoginName(String loginName) {
        LoginName = loginName;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setTokenExpiryDate(String tokenExpiryDate) {
        TokenExpiryDate = tokenExpiryDate;
    }
}
