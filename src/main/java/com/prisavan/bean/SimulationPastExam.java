/*
 * Holds one task entry in a list of past exam units: a title, a unit id and three counts
 * (studyPeople, unitStudyNum and unitQuestionNum). The counts are primitive ints, so any that are
 * never set read as 0, while the strings stay null.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 模考大赛的历年真题---任务列表
 */
public class SimulationPastExam implements Serializable{
    private String title;
    private int studyPeople;
    private int unitStudyNum;
    private int unitQuestionNum;
    private String unitid;



    public int getStudyPeople() {
        return studyPeople;
    }

    public void setStudyPeople(int studyPeople) {
        this.studyPeople = studyPeople;
    }

    public int getUnitQuestionNum() {
        return unitQuestionNum;
    }

    public void setUnitQuestionNum(int unitQuestionNum) {
        this.unitQuestionNum = unitQuestionNum;
    }

    public int getUnitStudyNum() {
        return unitStudyNum;
    }

    public void setUnitStudyNum(int unitStudyNum) {
        this.unitStudyNum = unitStudyNum;
    }



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }



    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

}
