/*
 * One coupon offered at checkout, with its amounts and end time kept as the server's Strings.
 * select is the only mutable field and starts false.
 */
package com.prisavan.bean;

import java.io.Serializable;

/** 下单时可用的优惠券 */
public class UseableCoupon implements Serializable {
    private String couponId;
    private String title;
    private String couponType;
    private String needMoney;//满减金额
    private String discountMoney;
    private String endtime;
    /**
     * Not transient, so it is written along with the server fields when the object is serialized,
     * and a deserialized copy keeps the selection.
     */
    private boolean select;//是否选中

    public String getCouponId() {
        return couponId;
    }

    public String getTitle() {
        return title;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getNeedMoney() {
        return needMoney;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public String getEndtime() {
        return endtime;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
