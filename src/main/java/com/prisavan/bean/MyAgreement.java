/*
 * Read-only record linking an agreement and its supplement ids to a course id, name and type, all
 * Strings; it is Serializable, so it can be passed whole.
 */
package com.prisavan.bean;

import java.io.Serializable;

/** 课程协议 */
public class MyAgreement implements Serializable {
    private String agreementid;
    private String suplementid;
    private String courseid;
    private String coursename;
    private String coursetype;

    public String getAgreementid() {
        return agreementid;
    }

    public String getSuplementid() {
        return suplementid;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCoursetype() {
        return coursetype;
    }
}
