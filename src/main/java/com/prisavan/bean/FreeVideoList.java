/*
 * Read-only list of free entries, each with a term id, a grade value and a title; neither the
 * wrapper nor the entries are Serializable.
 */
package com.prisavan.bean;

import java.util.List;

/** 首页免费试听（/video/getFreeTermList） */
public class FreeVideoList {
    /**
     * Null when nothing filled it.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String termid;
        private String grad;
        private String title;

        public String getTermid() {
            return termid;
        }

        public String getGrad() {
            return grad;
        }

        public String getTitle() {
            return title;
        }
    }
}
