/*
 * Read-only contact details of the user signing an agreement: linkman, ID card number, mobile,
 * email, postal address and zip code, all Strings that stay null until filled.
 */
package com.prisavan.bean;

/** 签署协议的用户信息 */
public class UserInfo {
    private String linkman;
    private String idcard;
    private String mobile;
    private String email;
    private String address;
    private String zip;

    public String getLinkman() {
        return linkman;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getZip() {
        return zip;
    }
}
