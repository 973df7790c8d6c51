/*
 * FanliCategory and ExamListBean declare no fields and only group CourseListBean, a mutable row
 * with an id, a title and a flag.
 */
package com.prisavan.bean;

/** 推广商品的考试分类 */
public class FanliCategory {

    public static class ExamListBean {

        public static class CourseListBean {
            private String id;
            private String title;
            /**
             * Marks a row as a heading rather than a course, so one list can mix headings and
             * items; getIsTitle reads it.
             */
            private boolean isTitle;//标题行

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public boolean getIsTitle() {
                return isTitle;
            }

            public void setIsTitle(boolean isTitle) {
                this.isTitle = isTitle;
            }
        }
    }
}
