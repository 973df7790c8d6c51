/*
 * Holds settings data for a user: a nickname, a phone number as text, and an isBind flag read
 * through isIsBind; none of the values are checked.
 */
package com.prisavan.bean;

public class SetUpInfo {
    private String nickName;
    private boolean isBind;
    private String telNum;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isIsBind() {
        return isBind;
    }

    public void setIsBind(boolean isBind) {
        this.isBind = isBind;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }
}
