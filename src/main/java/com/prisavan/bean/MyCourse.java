/*
 * Read-only course record with its exam category and title. Every field is a String, including
 * isShowUnit and categoryId, which HomeSelectCourse holds as int and Integer, so values copied
 * between the two need conversion.
 */
package com.prisavan.bean;

import java.io.Serializable;

/** 我的课程 */
public class MyCourse implements Serializable {
    private String courseId;
    private String courseName;
    private String categoryId;
    private String examTitle;
    private String isShowUnit;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public String getIsShowUnit() {
        return isShowUnit;
    }
}
