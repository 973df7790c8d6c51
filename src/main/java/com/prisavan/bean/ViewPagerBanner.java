/*
 * One home carousel item: image, link, title, ad position and course id, with urlType choosing
 * between an external link and a native page, and appPage describing the native target. All fields
 * except bannerItemData are serializable. Because that field is transient, both Java serialization
 * and Gson skip it, so it is null after a round trip until setBannerItemData runs again.
 */
package com.prisavan.bean;

import com.growingio.android.sdk.gtouch.widget.banner.BannerItemData;

import java.io.Serializable;

/** 首页轮播图的一项 */
public class ViewPagerBanner implements Serializable {
    private String img;
    private String link;
    private String urlType;//1 外链，2 原生页面
    private String title;
    private String position;//广告位，如 topBanner
    private String courseid;
    /**
     * AppPageBean is itself Serializable, which Java serialization needs before it can write this
     * field.
     */
    private AppPageBean appPage;
    private transient BannerItemData bannerItemData;//GrowingIO 的 banner 项，不参与序列化

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public AppPageBean getAppPage() {
        return appPage;
    }

    public void setAppPage(AppPageBean appPage) {
        this.appPage = appPage;
    }

    public BannerItemData getBannerItemData() {
        return bannerItemData;
    }

    /**
     * Must be called again on a deserialized copy, because the transient field comes back null.
     */
    public void setBannerItemData(BannerItemData bannerItemData) {
        this.bannerItemData = bannerItemData;
    }

    /**
     * Describes the in-app target; adType and module are Strings, so checks compare text, e.g.
     * "1".equals(adType), not int values.
     */
    public static class AppPageBean implements Serializable {
        private String adType;//1 模块，2/3/4 其他页面
        private String module;

        public String getAdType() {
            return adType;
        }

        public void setAdType(String adType) {
            this.adType = adType;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }
    }
}
