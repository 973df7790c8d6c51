/*
 * Mutable row for one paper holding a title, study count text, unit id and purchase flag, each
 * with a setter so rows can be built field by field.
 */
package com.prisavan.bean;

/** 考前押题的试卷 */
public class PreexamQuestionsListContentData {
    private String title;
    private String studyPeople;
    private String unitid;
    /**
     * An int, so an unset row reads 0, which counts as not bought under the rule that 1 means
     * bought.
     */
    private int isbuy;//1 已购买

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStudyPeople() {
        return studyPeople;
    }

    public void setStudyPeople(String studyPeople) {
        this.studyPeople = studyPeople;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public int getIsbuy() {
        return isbuy;
    }

    public void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }
}
