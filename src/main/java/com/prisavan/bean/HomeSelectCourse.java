/*
 * Holds the exam and subjects the user chose; it is fully mutable through setters and
 * Serializable. getCourseIds flattens the chosen subjects into one comma-joined id string, so
 * courseList must be set before it is called.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/** 用户选择的考试及科目（interestExam） */
public class HomeSelectCourse implements Serializable {
    /**
     * A boxed Integer, so it can be null, unlike isShowUnit, which reads 0 when unset.
     */
    private Integer categoryId;//考试分类id
    private int isShowUnit;//1 显示单元
    private String examTitle;
    private List<CourseListBean> courseList;//已选的科目

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public int getIsShowUnit() {
        return isShowUnit;
    }

    public void setIsShowUnit(int isShowUnit) {
        this.isShowUnit = isShowUnit;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<CourseListBean> courseList) {
        this.courseList = courseList;
    }


    // 已选科目的id，以逗号分隔
    public String getCourseIds() {
        // Throws NullPointerException if courseList was never set; an empty list gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < courseList.size(); i++) {
            // A comma goes before every item but the first, so ids "3", "7" and "9" give "3,7,9"
            // with no trailing comma; a null id appends "null".
            if (i > 0) sb.append(",");
            sb.append(courseList.get(i).getId());
        }
        return sb.toString();
    }

    public static class CourseListBean implements Serializable {
        private String id;
        private String title;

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
    }
}
