/*
 * Read-only record of a withdrawal account's binding and identity details plus the amount
 * available to withdraw; it has no setters and is not Serializable.
 */
package com.prisavan.bean;

/** 提现账号认证信息 */
public class AccountUserMessage {
    private String isBind;//1 已绑定微信
    private String nickName;//微信昵称
    private String headImg;//微信头像
    private String userName;//真实姓名
    private String idCardNo;
    /**
     * Kept as a String, so callers must parse it before any arithmetic.
     */
    private String withdrawalsamount;//可提现金额

    public String getIsBind() {
        return isBind;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getUserName() {
        return userName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getWithdrawalsamount() {
        return withdrawalsamount;
    }
}
