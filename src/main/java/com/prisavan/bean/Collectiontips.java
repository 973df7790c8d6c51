/*
 * Holds per-subject counts of collected questions; each entry pairs a course id and title with
 * num, a primitive int that reads 0 when unset.
 */
package com.prisavan.bean;

import java.util.List;

/** 各科目的收藏题数 */
public class Collectiontips {
    private List<CollectListBean> collectList;

    public List<CollectListBean> getCollectList() {
        return collectList;
    }

    public static class CollectListBean {
        private String courseId;
        private String title;
        private int num;

        public String getCourseId() {
            return courseId;
        }

        public String getTitle() {
            return title;
        }

        public int getNum() {
            return num;
        }
    }
}
