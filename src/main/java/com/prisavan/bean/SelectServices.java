/*
 * Carries a service-list response: an error code and message, a course name, and a list of
 * ListBean items, each describing one offer that can be bought, with titles, prices, discounts,
 * dates, QR code data and flags. Nearly all values, prices and flags included, are held as strings
 * exactly as set; only buyAllDiscount, notBuyCount and notBuyPrice are numeric. Both classes are
 * Serializable, so a response or a single item can be handed on as one object.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class SelectServices implements Serializable {


    /**
     * errcode and errmsg are stored as given, and no method here interprets the code.
     */
    private String errcode;
    private String errmsg;
    private String courseName;
    /**
     * Not initialised, so getList returns null until setList is called.
     */
    private List<ListBean> list;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * A static nested class, so items can be created on their own with new
     * SelectServices.ListBean(), without an enclosing response.
     */
    public static class ListBean implements Serializable {
        private String memberSystemid;
        private String zfActivityId;
        private String commissionProportion;
        /**
         * Fields such as Discount, Title and Price start with a capital letter, so the constructor
         * assigns them without this., for example Discount = discount, because the lowercase
         * parameter and the field are different names.
         */
        private String Discount;
        private String qrCodeTitle;
        private String Title;
        private String endtime;
        private String isShowFree;
        private String ExpirationDate;
        private String Price;
        private String isJoinExtension;
        private String CoverUrl;
        private String CostPrice;
        private String gzhQrCode;
        private String isActivity;
        /**
         * A Double wrapper, not a double, so an unset value stays null, and unboxing that null
         * into a double throws NullPointerException.
         */
        private Double buyAllDiscount;
        /**
         * A primitive int, so it reads 0 when never set, unlike the two Double fields.
         */
        private int notBuyCount;
        private Double notBuyPrice;
        /**
         * Defaults to empty text rather than null, and the full constructor leaves it at that
         * default because it takes no uDesk argument.
         */
        private String uDesk = "";

        public String getuDesk() {
            return uDesk;
        }

        public void setuDesk(String uDesk) {
            this.uDesk = uDesk;
        }

        /**
         * Leaves every field null except uDesk (empty text) and notBuyCount (0).
         */
        public ListBean() {
        }

        /**
         * The parameters follow a fixed order that differs from the field order: isActivity comes
         * before coverUrl, costPrice and gzhQrCode, so positional calls must follow this list and
         * not the declarations. Since most parameters are String, swapping two of them still
         * compiles.
         */
        public ListBean(String memberSystemid, String zfActivityId, String commissionProportion, String discount, String qrCodeTitle, String title, String endtime, String isShowFree, String expirationDate, String price, String isJoinExtension, String isActivity, String coverUrl, String costPrice, String gzhQrCode, Double buyAllDiscount, int notBuyCount, Double notBuyPrice) {
            this.memberSystemid = memberSystemid;
            this.zfActivityId = zfActivityId;
            this.commissionProportion = commissionProportion;
            Discount = discount;
            this.qrCodeTitle = qrCodeTitle;
            Title = title;
            this.endtime = endtime;
            this.isShowFree = isShowFree;
            ExpirationDate = expirationDate;
            // Price and CostPrice are both text, and the constructor stores them unchanged, with
            // no check that either is numeric.
            Price = price;
            this.isJoinExtension = isJoinExtension;
            CoverUrl = coverUrl;
            CostPrice = costPrice;
            this.gzhQrCode = gzhQrCode;
            this.isActivity = isActivity;
            this.buyAllDiscount = buyAllDiscount;
            this.notBuyCount = notBuyCount;
            this.notBuyPrice = notBuyPrice;
        }

        public String getIsActivity() {
            return isActivity;
        }

        public void setIsActivity(String isActivity) {
            this.isActivity = isActivity;
        }

        /**
         * Returns the boxed value as it is, which may be null.
         */
        public Double getBuyAllDiscount() {
            return buyAllDiscount;
        }

        public void setBuyAllDiscount(Double buyAllDiscount) {
            this.buyAllDiscount = buyAllDiscount;
        }

        public int getNotBuyCount() {
            return notBuyCount;
        }

        public void setNotBuyCount(int notBuyCount) {
            this.notBuyCount = notBuyCount;
        }

        public Double getNotBuyPrice() {
            return notBuyPrice;
        }

        public void setNotBuyPrice(Double notBuyPrice) {
            this.notBuyPrice = notBuyPrice;
        }

        public String getMemberSystemid() {
            return memberSystemid;
        }

        public void setMemberSystemid(String memberSystemid) {
            this.memberSystemid = memberSystemid;
        }

        public String getZfActivityId() {
            return zfActivityId;
        }

        public void setZfActivityId(String zfActivityId) {
            this.zfActivityId = zfActivityId;
        }

        public String getCommissionProportion() {
            return commissionProportion;
        }

        public void setCommissionProportion(String commissionProportion) {
            this.commissionProportion = commissionProportion;
        }

        public String getDiscount() {
            return Discount;
        }

        public void setDiscount(String Discount) {
            this.Discount = Discount;
        }

        public String getQrCodeTitle() {
            return qrCodeTitle;
        }

        public void setQrCodeTitle(String qrCodeTitle) {
            this.qrCodeTitle = qrCodeTitle;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getIsShowFree() {
            return isShowFree;
        }

        public void setIsShowFree(String isShowFree) {
            this.isShowFree = isShowFree;
        }

        public String getExpirationDate() {
            return ExpirationDate;
        }

        public void setExpirationDate(String ExpirationDate) {
            this.ExpirationDate = ExpirationDate;
        }

        public String getPrice() {
            return Price;
        }

        public void setPrice(String Price) {
            this.Price = Price;
        }

        public String getIsJoinExtension() {
            return isJoinExtension;
        }

        public void setIsJoinExtension(String isJoinExtension) {
            this.isJoinExtension = isJoinExtension;
        }

        public String getCoverUrl() {
            return CoverUrl;
        }

        public void setCoverUrl(String CoverUrl) {
            this.CoverUrl = CoverUrl;
        }

        public String getCostPrice() {
            return CostPrice;
        }

        public void setCostPrice(String CostPrice) {
            this.CostPrice = CostPrice;
        }

        public String getGzhQrCode() {
            return gzhQrCode;
        }

        public void setGzhQrCode(String gzhQrCode) {
            this.gzhQrCode = gzhQrCode;
        }
    }
}
