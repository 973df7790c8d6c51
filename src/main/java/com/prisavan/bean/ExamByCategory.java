/*
 * A category with an id, a title and its exams, where each exam also names an industry and a short
 * title. Both levels are Serializable, so a whole category can be passed as one object.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/** 考试分类及其下的考试 */
public class ExamByCategory implements Serializable {
    private String id;
    private String title;
    private List<ExamListBean> examList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<ExamListBean> getExamList() {
        return examList;
    }

    public static class ExamListBean implements Serializable {
        private String id;
        private String industryId;
        private String title;
        /**
         * The short form of the title is held separately, and nothing here derives one from the
         * other.
         */
        private String shorttitle;

        public String getId() {
            return id;
        }

        public String getIndustryId() {
            return industryId;
        }

        public String getTitle() {
            return title;
        }

        public String getShorttitle() {
            return shorttitle;
        }
    }
}
