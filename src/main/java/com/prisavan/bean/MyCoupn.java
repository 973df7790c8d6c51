/*
 * Holds one coupon owned by a user: its ids, type, status, rules, validity window, money amounts
 * and issuance limits. Every field is a String with a plain getter and setter, and nothing is
 * parsed or validated. It is Serializable but declares no serialVersionUID, so the JVM derives one
 * from the class structure, and adding or removing members changes it.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class MyCoupn implements Serializable{
    private String couponId;//优惠券编号
    private String title;//优惠券名称
    private String rulesOfUse;//规则说明
    private String couponType;//优惠券类型
    private String id;//用户优惠券编号
    private String status;//优惠券状态

    public String getNeedMoney() {
        return needMoney;
    }

    public void setNeedMoney(String needMoney) {
        this.needMoney = needMoney;
    }

    /**
     * Amounts are text. Compared as Strings, "100" sorts before "20", so parse needMoney and
     * discountMoney before comparing them or applying a discount.
     */
    private String needMoney;//满减金额
    public String getCommodityScope() {
        return commodityScope;
    }

    public void setCommodityScope(String commodityScope) {
        this.commodityScope = commodityScope;
    }

    private String commodityScope;//商品范围
    /**
     * starttime and endtime are raw text with no format or ordering enforced; both stay null until
     * set.
     */
    private String starttime;
    private String endtime;
    private String discountMoney;

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * Counts such as totalNum and limitPerPerson are also text, so they need parsing before any
     * arithmetic.
     */
    private String totalNum;//发行总量

    public String getLimitPerPerson() {
        return limitPerPerson;
    }

    public void setLimitPerPerson(String limitPerPerson) {
        this.limitPerPerson = limitPerPerson;
    }

    private String limitPerPerson;//每人限领

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRulesOfUse() {
        return rulesOfUse;
    }

    public void setRulesOfUse(String rulesOfUse) {
        this.rulesOfUse = rulesOfUse;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
