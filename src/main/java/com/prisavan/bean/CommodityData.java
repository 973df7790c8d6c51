/*
 * Describes one course product for its detail view: price data, purchase and collection state,
 * intro HTML, module types, the latest watched video and the teachers. It also carries errcode and
 * errmsg, so one object serves as both the reply status and the payload. Basic product fields have
 * setters so the same object can be built or edited locally, while purchase state, intro, modules
 * and teachers are read-only. Everything, including the nested beans, is Serializable.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/** 课程商品 */
public class CommodityData implements Serializable {
    /**
     * The status fields sit beside the product data and are Strings, so checks against them are
     * string comparisons.
     */
    private String errcode;
    private String errmsg;
    /**
     * Both id and courseid exist, each with its own setter, and nothing here keeps them in sync.
     */
    private String id;
    private String courseid;
    private String coursename;
    private String title;
    private String cover;
    /**
     * Prices are Strings and must be parsed before any arithmetic; for example, price "80" against
     * costprice "100" gives a saving of 20.
     */
    private String price;
    private String costprice;
    private String validity;//有效期
    private String buynumber;//购买人数
    /**
     * Unlike the other flags this one is an int, so an unset value reads as 0.
     */
    private int isCollect;
    private String studyState;//0 未购买
    private String wap_coursedetail;//课程介绍（HTML）
    /**
     * Only a type is kept for each module; this is null if nothing filled it.
     */
    private List<ModuleListBean> moduleList;
    /**
     * Null when nothing filled it, so check it before reading videoid, title or module.
     */
    private RecentVodStudyBean recentVodStudy;
    private List<TeacherBean> teachers;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCostprice() {
        return costprice;
    }

    public void setCostprice(String costprice) {
        this.costprice = costprice;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getBuynumber() {
        return buynumber;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public String getStudyState() {
        return studyState;
    }

    public String getWap_coursedetail() {
        return wap_coursedetail;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public RecentVodStudyBean getRecentVodStudy() {
        return recentVodStudy;
    }

    public List<TeacherBean> getTeachers() {
        return teachers;
    }

    /**
     * Holds only the module type string.
     */
    public static class ModuleListBean implements Serializable {
        private String type;

        public String getType() {
            return type;
        }
    }

    /** 最近一次学习的视频 */
    public static class RecentVodStudyBean implements Serializable {
        private String videoid;
        private String title;
        private String module;

        public String getVideoid() {
            return videoid;
        }

        public String getTitle() {
            return title;
        }

        public String getModule() {
            return module;
        }
    }

    /**
     * Teacher record with full getters and setters; here avgXing is a String, unlike the int
     * avgXing in MotionVideoData's evaluation.
     */
    public static class TeacherBean implements Serializable {
        private String teacherid;
        private String teacherName;
        private String teacherIcon;
        private String teacherDetail;
        private String mainspeak;//主讲
        private String avgXing;//平均星级

        public String getTeacherid() {
            return teacherid;
        }

        public void setTeacherid(String teacherid) {
            this.teacherid = teacherid;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getTeacherIcon() {
            return teacherIcon;
        }

        public void setTeacherIcon(String teacherIcon) {
            this.teacherIcon = teacherIcon;
        }

        public String getTeacherDetail() {
            return teacherDetail;
        }

        public void setTeacherDetail(String teacherDetail) {
            this.teacherDetail = teacherDetail;
        }

        public String getMainspeak() {
            return mainspeak;
        }

        public void setMainspeak(String mainspeak) {
            this.mainspeak = mainspeak;
        }

        public String getAvgXing() {
            return avgXing;
        }

        public void setAvgXing(String avgXing) {
            this.avgXing = avgXing;
        }
    }
}
