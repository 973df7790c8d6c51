/*
 * Holds one order as eighteen String fields with plain getters and setters: identifiers, prices,
 * timestamps, state, commodity title and cover, course name, module and validity. Nothing is
 * parsed, validated or kept consistent between related fields. Several names look alike but are
 * separate values: module and cModule, expirationtime and expirationDate, orderid and orderguid.
 * The class is Serializable without a serialVersionUID, so the JVM derives one from the class
 * structure.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 订单实体类
 */
public class Order implements Serializable {

    private String orderid;
    /**
     * price and realPrice are both text and are set separately; this class does not derive one
     * from the other.
     */
    private String price;
    private String orderguid;
    private String createtime;
    /**
     * state and statename are set independently, so updating one leaves the other unchanged.
     */
    private String state;
    private String statename;
    private String expirationtime;
    private String orderdate;
    private String finishtime;
    /**
     * The field name is capitalized. setCommodityTitle assigns it without this. because the
     * parameter commodityTitle differs in case and so does not shadow the field.
     */
    private String CommodityTitle;
    private String cover;
    /**
     * realPrice and module are two separate fields declared on one line.
     */
    private String realPrice;    private String module;
    private String expirationDate;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * The accessors keep the lowercase c, so code that looks for getCModule finds no such method.
     */
    public String getcModule() {
        return cModule;
    }

    public void setcModule(String cModule) {
        this.cModule = cModule;
    }

    private String cModule;//模块

    public String getCommodityId() {
        return CommodityId;
    }

    public void setCommodityId(String commodityId) {
        CommodityId = commodityId;
    }

    /**
     * Follows the same capitalized pattern as CommodityTitle: setCommodityId reaches the field
     * without this. because the parameter name differs in case.
     */
    private String CommodityId;


    private String coursename;//课程名称

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    private String validTime;//有效期


    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrderguid() {
        return orderguid;
    }

    public void setOrderguid(String orderguid) {
        this.orderguid = orderguid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStatename() {
        return statename;
    }

    public void setStatename(String statename) {
        this.statename = statename;
    }

    public String getExpirationtime() {
        return expirationtime;
    }

    public void setExpirationtime(String expirationtime) {
        this.expirationtime = expirationtime;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(String orderdate) {
        this.orderdate = orderdate;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public String getCommodityTitle() {
        return CommodityTitle;
    }

    public void setCommodityTitle(String commodityTitle) {
        CommodityTitle = commodityTitle;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }


}
