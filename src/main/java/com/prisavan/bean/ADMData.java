/*
 * Holds an ad list in which each entry carries an image, a target and a type that chooses between
 * an outer link and an in-app page, and AppPageBean describes the in-app target. Every class
 * exposes getters only, so a fresh instance returns null for each field until something fills it.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/** 广告数据（/userInfo/getAdList） */
public class ADMData implements Serializable {
    /**
     * There is no setter, so getList returns null rather than an empty list when nothing was
     * filled.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String img;
        private String link;
        private String urlType;//1 外链，2 原生页面
        private String title;
        private String courseid;
        private AppPageBean appPage;

        public String getImg() {
            return img;
        }

        public String getLink() {
            return link;
        }

        public String getUrlType() {
            return urlType;
        }

        public String getTitle() {
            return title;
        }

        public String getCourseid() {
            return courseid;
        }

        public AppPageBean getAppPage() {
            return appPage;
        }

        public static class AppPageBean implements Serializable {
            private String adType;//1 模块，2/3/4 其他页面
            private String module;

            public String getAdType() {
                return adType;
            }

            public String getModule() {
                return module;
            }
        }
    }
}
