/*
 * Wraps the recommended-course reply as a list of groups, each with a title, a bigClass label and
 * its CommodityDetails entries in jArray. Nothing here initializes either list, so both are null
 * until filled and callers must check before iterating.
 */
package com.prisavan.bean;

import java.util.List;

/** 推荐课程商品（/fanli/getCommodityList） */
public class RecommdCourseData {
    private List<CommodityListBean> commodityList;

    public List<CommodityListBean> getCommodityList() {
        return commodityList;
    }

    public static class CommodityListBean {
        private String title;
        private String bigClass;
        private List<CommodityDetails> jArray;

        public String getTitle() {
            return title;
        }

        public String getBigClass() {
            return bigClass;
        }

        public List<CommodityDetails> getJArray() {
            return jArray;
        }
    }
}
