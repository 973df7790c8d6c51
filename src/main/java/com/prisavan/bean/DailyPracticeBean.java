/*
 * Read-only daily practice entry: a paper id, a date string and an int study flag that reads 0
 * when unset.
 */
package com.prisavan.bean;

/** 每日一练 */
public class DailyPracticeBean {
    private String paperid;
    private String date;
    private int isStudy;//0 未做

    public String getPaperid() {
        return paperid;
    }

    public String getDate() {
        return date;
    }

    public int getIsStudy() {
        return isStudy;
    }
}
