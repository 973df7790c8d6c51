/*
 * Holds one order as plain string fields (ids, creation time, state and several price amounts)
 * together with the list of course items bought in it, each an OrderCourse carrying course and
 * commodity details. Every value is kept as the raw text it was set with, and nothing is parsed,
 * checked or computed here, so any arithmetic on the prices is done by the callers. Both classes
 * are Serializable, so an order and its items can be passed on as a single object.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单详情，订单列表
 */
public class OrderDetail implements Serializable {
    /**
     * This amount, like totalprice, realprice, couponprice and bkgold, is stored as text, so a
     * caller that sums them must parse each one and handle empty or malformed values itself.
     */
    private String amountdue;

    private String createtime;

    private String bkgold;

    private String orderid;

    private String totalprice;

    private String orderguid;
    private String state;
    private String realprice;

    /**
     * Starts as an empty list, so getCourselist returns a usable list even when no items were set;
     * only setCourselist(null) makes it null.
     */
    private ArrayList<OrderCourse> courselist = new ArrayList<OrderCourse>();

    public String getRealprice() {
        return realprice;
    }

    public void setRealprice(String realprice) {
        this.realprice = realprice;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }


    public String getOrderguid() {
        return orderguid;
    }

    public void setOrderguid(String orderguid) {
        this.orderguid = orderguid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getAmountdue() {
        return amountdue;
    }

    public void setAmountdue(String amountdue) {
        this.amountdue = amountdue;
    }

    private String couponprice;

    public String getCouponprice() {
        return couponprice;
    }

    public void setCouponprice(String couponprice) {
        this.couponprice = couponprice;
    }

    public String getBkgold() {
        return bkgold;
    }

    public void setBkgold(String bkgold) {
        this.bkgold = bkgold;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing it changes this order's
     * items.
     */
    public ArrayList<OrderCourse> getCourselist() {
        return courselist;
    }

    /**
     * Replaces the list reference, so the passed list is then shared with the caller; passing null
     * makes getCourselist return null.
     */
    public void setCourselist(ArrayList<OrderCourse> courselist) {
        this.courselist = courselist;
    }

    /**
     * A non-static inner class: each instance holds a hidden reference to the OrderDetail it was
     * made from, so outside code must create it as order.new OrderCourse(), and serializing an
     * item also writes that enclosing order.
     */
    public class OrderCourse implements Serializable {
        private String memberSystemTitle;
        /**
         * Kept apart from coursetype; both are free strings, and nothing here relates one to the
         * other.
         */
        private String type;

        public String getMemberSystemTitle() {
            return memberSystemTitle;
        }

        public void setMemberSystemTitle(String memberSystemTitle) {
            this.memberSystemTitle = memberSystemTitle;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Like the order fields, every item field is free text with no format enforced, and price
         * and commodity_costprice are strings too.
         */
        private String courseid;

        private String coursename;

        private String coursetype;

        private String ctname;

        private String studytime;

        private String price;

        private String commodityid;

        private String commodity_title;

        private String commodity_cover;

        /**
         * Held as text, so any day count in it must be parsed by the caller.
         */
        private String commodity_validday;

        private String commodity_costprice;

        private String categoryname;

        public String getCourseid() {
            return courseid;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public String getCoursename() {
            return coursename;
        }

        public void setCoursename(String coursename) {
            this.coursename = coursename;
        }

        public String getCoursetype() {
            return coursetype;
        }

        public void setCoursetype(String coursetype) {
            this.coursetype = coursetype;
        }

        public String getCtname() {
            return ctname;
        }

        public void setCtname(String ctname) {
            this.ctname = ctname;
        }

        public String getStudytime() {
            return studytime;
        }

        public void setStudytime(String studytime) {
            this.studytime = studytime;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCommodityid() {
            return commodityid;
        }

        public void setCommodityid(String commodityid) {
            this.commodityid = commodityid;
        }

        public String getCommodity_title() {
            return commodity_title;
        }

        public void setCommodity_title(String commodity_title) {
            this.commodity_title = commodity_title;
        }

        public String getCommodity_cover() {
            return commodity_cover;
        }

        public void setCommodity_cover(String commodity_cover) {
            this.commodity_cover = commodity_cover;
        }

        public String getCommodity_validday() {
            return commodity_validday;
        }

        public void setCommodity_validday(String commodity_validday) {
            this.commodity_validday = commodity_validday;
        }

        public String getCommodity_costprice() {
            return commodity_costprice;
        }

        public void setCommodity_costprice(String commodity_costprice) {
            this.commodity_costprice = commodity_costprice;
        }

        public String getCategoryname() {
            return categoryname;
        }

        public void setCategoryname(String categoryname) {
            this.categoryname = categoryname;
        }


    }
}
