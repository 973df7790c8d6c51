/*
 * Keeps one logged-in account as a mutable record. Identity and session values are read-only,
 * while the profile fields and the balance have setters so local edits apply to the same object.
 * It is Serializable, so it can be stored or passed whole.
 */
package com.prisavan.bean;

import java.io.Serializable;

/** 登录账号信息，登录接口的应答整体解析而来 */
public class Account implements Serializable {
    private String uid;
    private String sessionid;
    private String username;
    private String nickname;
    private String icon;
    private String sex;//1 男，0 女
    private String tel;
    /**
     * Read-only like uid and sessionid, since no setter exists.
     */
    private String pwd;
    private String isNewRegister;//1 新注册用户
    /**
     * This is the only field with a default, so a fresh Account reports 0.0 rather than null,
     * though setBalance(null) can still make it null.
     */
    private Double balance = 0d;//学币余额

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPwd() {
        return pwd;
    }

    public String getIsNewRegister() {
        return isNewRegister;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }
}
