/*
 * Request body holding the old and new password, both set only through the constructor, old one
 * first.
 */
package com.dalteto.zhdc_mobile.entity;

/**
 * 修改密码的请求体; both passwords arrive Base64-encoded.
 */
public class ModifyPasswordModel {

    /**
     * 原密码
     */
    private String OldPassword;

    /**
     * 新密码
     */
    private String NewPassword;

    public ModifyPasswordModel(String oldPassword, String newPassword) {
        OldPassword = oldPassword;
        NewPassword = newPassword;
    }
}
