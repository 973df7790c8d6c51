/*
 * Read-only pair of an account name and its QR code value.
 */
package com.prisavan.bean;

/** 公众号信息 */
public class AppGZHInfo {
    private String gzhName;//公众号名称
    private String qrCode;//公众号二维码

    public String getGzhName() {
        return gzhName;
    }

    public String getQrCode() {
        return qrCode;
    }
}
