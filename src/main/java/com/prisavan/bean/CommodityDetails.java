/*
 * Holds the details of one course offering as mutable fields, behind getters and setters that do
 * no validation or conversion. Every field except isActivity and rest is a String, so prices,
 * counts, dates and is-prefixed flags arrive as text that callers must parse. Fields without an
 * initializer stay null until set, while zfActivityId, preheatHour, qrCodeTitle, uDesk, isActivity
 * and rest start with values. Several fields are declared between the accessors, which does not
 * change how they behave.
 */
package com.prisavan.bean;

/** 课程实体类 */
public class CommodityDetails {

    private String id;//商品id
    private String title;//商品标题
    private String longTitle;
    /**
     * The price is kept as text. Compared as Strings, "100" sorts before "20", so parse it before
     * comparing or summing, and expect a null or non-numeric value to fail at that point.
     */
    private String price;
    private String description;
    private String type;
    /**
     * costPrice and goodsPrice are further price strings stored independently of price; nothing
     * here relates them or recomputes them.
     */
    private String costPrice;
    private String showBanzhurenType;//班主任展示类型
    private String activityTitle;//活动标题
    private String activityIcon;
    private String activityTag;//活动标签
    private String expirationDate;
    /**
     * Like isShowBanzhuren, isShowFree, isLimited and isBuy, this is a String rather than a
     * boolean, so any text, including null, is accepted and callers must compare text.
     */
    private String isJoinExtension;
    private String commissionProportion;
    private String isShowBanzhuren;
    private String banzhurenLabelTitle;
    private String banzhurenQrcodeTitle;
    private String banzhurenQrcodeUrl;
    private String courseId;
    private String banzhurenwx;
    private String salesVolume;
    private String isShowFree;
    private String goodsPrice;
    private String gzhQrCode;
    private String isLimited;

    public String getIsLimited() {
        return isLimited;
    }

    public void setIsLimited(String isLimited) {
        this.isLimited = isLimited;
    }

    public String getGzhQrCode() {
        return gzhQrCode;
    }

    public void setGzhQrCode(String gzhQrCode) {
        this.gzhQrCode = gzhQrCode;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    /**
     * Starts as an empty string rather than null, so calling a String method on it before
     * setZfActivityId does not throw.
     */
    private String zfActivityId = "";
    /**
     * Defaults to the text "-1", so a caller that parses it before setPreheatHour is called gets
     * -1 instead of failing on null.
     */
    private String preheatHour = "-1";
    /**
     * A non-empty default title, which contains an embedded line break, is returned until
     * setQrCodeTitle replaces it.
     */
    private String qrCodeTitle = "关注“知学堂”公众号\n免费领取资料";
    /**
     * Has the same empty-string default as zfActivityId.
     */
    private String uDesk="";
    /**
     * Named getuDesk, keeping the lowercase u, so code that looks for getUDesk finds no such
     * method.
     */
    public String getuDesk() {
        return uDesk;
    }

    public void setuDesk(String uDesk) {
        this.uDesk = uDesk;
    }

    public String getQrCodeTitle() {
        return qrCodeTitle;
    }

    public void setQrCodeTitle(String qrCodeTitle) {
        this.qrCodeTitle = qrCodeTitle;
    }

    public String getPreheatHour() {
        return preheatHour;
    }

    public void setPreheatHour(String preheatHour) {
        this.preheatHour = preheatHour;
    }

    public String getZfActivityId() {
        return zfActivityId;
    }

    public void setZfActivityId(String zfActivityId) {
        this.zfActivityId = zfActivityId;
    }

    public String getIsShowFree() {
        return isShowFree;
    }

    public void setIsShowFree(String isShowFree) {
        this.isShowFree = isShowFree;
    }

    public String getBanzhurenwx() {
        return banzhurenwx;
    }

    public void setBanzhurenwx(String banzhurenwx) {
        this.banzhurenwx = banzhurenwx;
    }

    public String getCommissionProportion() {
        return commissionProportion;
    }

    public void setCommissionProportion(String commissionProportion) {
        this.commissionProportion = commissionProportion;
    }

    public String getActivityIcon() {
        return activityIcon;
    }

    public void setActivityIcon(String activityIcon) {
        this.activityIcon = activityIcon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public void setLongTitle(String longTitle) {
        this.longTitle = longTitle;
    }

    public String getIsJoinExtension() {
        return isJoinExtension;
    }

    public void setIsJoinExtension(String isJoinExtension) {
        this.isJoinExtension = isJoinExtension;
    }

    public String getSalesVolume() {
        return salesVolume;
    }

    public void setSalesVolume(String salesVolume) {
        this.salesVolume = salesVolume;
    }

    /**商品开始时间*/
    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    /**
     * Declared after its accessors, which Java allows. With no initializer it stays null until
     * setStarttime is called, and no date format is enforced.
     */
    private String starttime;
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getShowBanzhurenType() {
        return showBanzhurenType;
    }

    public void setShowBanzhurenType(String showBanzhurenType) {
        this.showBanzhurenType = showBanzhurenType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getActivityTag() {
        return activityTag;
    }

    public void setActivityTag(String activityTag) {
        this.activityTag = activityTag;
    }

    public String getBanzhurenQrcodeTitle() {
        return banzhurenQrcodeTitle;
    }

    public void setBanzhurenQrcodeTitle(String banzhurenQrcodeTitle) {
        this.banzhurenQrcodeTitle = banzhurenQrcodeTitle;
    }

    public String getBanzhurenQrcodeUrl() {
        return banzhurenQrcodeUrl;
    }

    public void setBanzhurenQrcodeUrl(String banzhurenQrcodeUrl) {
        this.banzhurenQrcodeUrl = banzhurenQrcodeUrl;
    }

    public Integer getIsActivity() {
        return isActivity;
    }

    public void setIsActivity(Integer isActivity) {
        this.isActivity = isActivity;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBanzhurenDescribe() {
        return banzhurenDescribe;
    }

    public void setBanzhurenDescribe(String banzhurenDescribe) {
        this.banzhurenDescribe = banzhurenDescribe;
    }

    /**
     * A boxed Integer that starts at 0, so getIsActivity returns 0 before any set. After
     * setIsActivity(null), a caller that unboxes it to int throws NullPointerException.
     */
    private Integer isActivity = 0;//是否开启活动
    public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
    private String state;
    private String isBuy;
    private String banzhurenDescribe;//班主任留言
    /**
     * Also a boxed Integer starting at 0, with the same null caveat as isActivity if setRest(null)
     * is called.
     */
    private Integer rest = 0;//拼团剩余人数

    public Integer getRest() {
        return rest;
    }

    public void setRest(Integer rest) {
        this.rest = rest;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getIsShowBanzhuren() {
        return isShowBanzhuren;
    }

    public void setIsShowBanzhuren(String isShowBanzhuren) {
        this.isShowBanzhuren = isShowBanzhuren;
    }

    /**
     * endtime is paired with starttime in name only; the class does not check that one comes
     * before the other.
     */
    private String endtime;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getBanzhurenLabelTitle() {
        return banzhurenLabelTitle;
    }

    public void setBanzhurenLabelTitle(String banzhurenLabelTitle) {
        this.banzhurenLabelTitle = banzhurenLabelTitle;
    }

    private String coverUrl;//课程封面

    public String getCourseDetail() {
        return courseDetail;
    }

    public void setCourseDetail(String courseDetail) {
        this.courseDetail = courseDetail;
    }

    /**
     * Stored exactly as given, with no parsing or length limit applied.
     */
    private String courseDetail;

}
