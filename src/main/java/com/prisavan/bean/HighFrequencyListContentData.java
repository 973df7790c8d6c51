/*
 * One list row built entirely through the constructor; with no setters, every field, including the
 * check state, is fixed for the life of the object.
 */
package com.prisavan.bean;

/** 高频题库 / 闭关密卷列表的一行 */
public class HighFrequencyListContentData {
    private String title;
    private int isbuy;//1 已购买
    private String studyPeople;//难度及已做人数
    /**
     * Changing the check state requires building a new row.
     */
    private boolean check;

    public HighFrequencyListContentData(String title, int isbuy, String studyPeople, boolean check) {
        this.title = title;
        this.isbuy = isbuy;
        this.studyPeople = studyPeople;
        this.check = check;
    }

    public String getTitle() {
        return title;
    }

    public int getIsbuy() {
        return isbuy;
    }

    public String getStudyPeople() {
        return studyPeople;
    }

    public boolean isCheck() {
        return check;
    }
}
