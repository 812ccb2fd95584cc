package com.dalteto.zhdc_mobile.entity;

/**
 * One model serves three steps: requesting a code, verifying it, and resetting. Fields a step does
 * not set stay null.
 */
public class ResetPasswordModel {

    /**
     *身份证号
     */
    private String IdentityNo;

    /**
     * 手机号码
     */
    private String Mobile;

    /**
     * 验证码
     */
    private String VerificationCode;

    /**
     * 新密码
     */
    private String NewPassword;

    /**
     * 重置密码
     * @param identityNo
     * @param mobile
     * @param verificationCode
     * @param newPassword
     */
    public ResetPasswordModel(String identityNo, String mobile,String verificationCode, String newPassword) {
        IdentityNo = identityNo;
        Mobile = mobile;
        VerificationCode = verificationCode;
        NewPassword = newPassword;
    }

    /**
     * 获取验证码
     * @param identityNo
     * @param mobile
     */
    public ResetPasswordModel(String identityNo, String mobile) {
        // VerificationCode and NewPassword stay null for this request.
        IdentityNo = identityNo;
        Mobile = mobile;
    }

    /**
     * 验证验证码
     * @param identityNo
     * @param mobile
     * @param verificationCode
     */
    public ResetPasswordModel(String identityNo, String mobile, String verificationCode) {
        // NewPassword stays null for this request.
        IdentityNo = identityNo;
        Mobile = mobile;
        VerificationCode = verificationCode;
    }
}
