/*
 * Wraps a course list reply as a list of ListBean entries, each with an id and a title. The list
 * has no initializer, so it is null until filled.
 */
package com.prisavan.bean;

import java.util.List;

/** 课程商品列表（/commodity/commoditylist） */
public class SelectCourseData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
