/*
 * Holds one of the user's courses as five Strings: title, endTime, module, orderGuid and
 * memberSystemId. Each is null until set and is not checked by its setter. The class is
 * Serializable without a serialVersionUID, so its serialized form depends on the current member
 * list.
 */
package com.prisavan.bean;

import java.io.Serializable;

/** 我的课程详情 */
public class MyCourseDetail implements Serializable {

    private String title;
    private String endTime;
    private String module;
    private String orderGuid;
    private String memberSystemId;

    public String getMemberSystemId() {
        return memberSystemId;
    }

    public void setMemberSystemId(String memberSystemId) {
        this.memberSystemId = memberSystemId;
    }

    public String getOrderGuid() {
        return orderGuid;
    }

    public void setOrderGuid(String orderGuid) {
        this.orderGuid = orderGuid;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
