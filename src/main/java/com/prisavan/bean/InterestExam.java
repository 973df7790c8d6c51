/*
 * Reuses HomeSelectCourse.CourseListBean, so the subjects here carry the same id and title pairs.
 */
package com.prisavan.bean;

import java.util.List;

/** 学习报告的科目列表 */
public class InterestExam {
    private List<HomeSelectCourse.CourseListBean> courseList;

    public List<HomeSelectCourse.CourseListBean> getCourseList() {
        return courseList;
    }
}
