/*
 * Read-only line of a balance history: title, order id, time and a signed amount.
 */
package com.prisavan.bean;

/** 学币消费明细 */
public class ConsumptionDetail {
    private String title;
    private String orderid;
    private String addtime;
    /**
     * A boxed Double, so it can be null; guard it before unboxing.
     */
    private Double amount;//负数为消费，正数为充值

    public String getTitle() {
        return title;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getAddtime() {
        return addtime;
    }

    public Double getAmount() {
        return amount;
    }
}
