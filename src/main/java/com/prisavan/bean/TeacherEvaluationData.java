/*
 * Holds a teacher's profile (name, icon, detail text, mainspeak) with rating figures: an average
 * star level, a total review count and one count per star level. avgXing is the only field with a
 * setter, so every other value stays as it was received.
 */
package com.prisavan.bean;

/** 老师简介及评分分布 */
public class TeacherEvaluationData {
    private String teacherName;
    private String teacherIcon;
    private String teacherDetail;
    private String mainspeak;
    private int avgXing;//平均星级
    private int xing;//评价总数
    /**
     * xing1 to xing5 are read as per-level counts; with xing as the total they give the shares,
     * e.g. xing5 = 6 of xing = 10 is 60 percent.
     */
    private int xing1;
    private int xing2;
    private int xing3;
    private int xing4;
    private int xing5;

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherIcon() {
        return teacherIcon;
    }

    public String getTeacherDetail() {
        return teacherDetail;
    }

    public String getMainspeak() {
        return mainspeak;
    }

    public int getAvgXing() {
        return avgXing;
    }

    public void setAvgXing(int avgXing) {
        this.avgXing = avgXing;
    }

    public int getXing() {
        return xing;
    }

    public int getXing1() {
        return xing1;
    }

    public int getXing2() {
        return xing2;
    }

    public int getXing3() {
        return xing3;
    }

    public int getXing4() {
        return xing4;
    }

    public int getXing5() {
        return xing5;
    }
}
