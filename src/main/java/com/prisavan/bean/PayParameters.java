/*
 * Read-only set of three Strings describing one payment option: its type, gateway and parameter
 * value.
 */
package com.prisavan.bean;

/** 支付方式参数 */
public class PayParameters {
    private String type;//weixinpay / alipay
    private String gateway;//支付网关
    private String parameter;//加密的支付参数

    public String getType() {
        return type;
    }

    public String getGateway() {
        return gateway;
    }

    public String getParameter() {
        return parameter;
    }
}
