/*
 * Holds a list of terms, each with term, module, title and grade strings. The outer class is not
 * Serializable while ListBean is, so single entries can be serialized but the wrapper cannot.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/** 班级学期列表 */
public class ClassTrem {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String term;
        private String module;
        private String title;
        private String grade;

        public String getTerm() {
            return term;
        }

        public String getModule() {
            return module;
        }

        public String getTitle() {
            return title;
        }

        public String getGrade() {
            return grade;
        }
    }
}
