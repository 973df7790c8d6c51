/*
 * Holds one chapter unit as plain fields behind getters and setters that do no checks: a title, an
 * id, counts, accuracy text and its list of KnowPoint entries.
 */
package com.prisavan.bean;

import java.util.ArrayList;

/** 章节单元实体类 */
public class ChapterUnti {

    private String title;
    private ArrayList<KnowPoint> knowPoints;
    private String unitStudyNum;
    private int unitQuestionNum;
    private String accuracy;
    /**
     * Starts false, so a unit reads as not having the flag until setHas(true) is called; the
     * accessors are named isHas and setHas.
     */
    private boolean isHas = false;
    private String unitid;

    public int getUnitQuestionNum() {
        return unitQuestionNum;
    }

    public void setUnitQuestionNum(int unitQuestionNum) {
        this.unitQuestionNum = unitQuestionNum;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public boolean isHas() {
        return isHas;
    }

    public void setHas(boolean has) {
        isHas = has;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getUnitStudyNum() {
        return unitStudyNum;
    }

    public void setUnitStudyNum(String unitStudyNum) {
        this.unitStudyNum = unitStudyNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it affect this unit; it
     * is null until setKnowPoints is called.
     */
    public ArrayList<KnowPoint> getKnowPoints() {
        return knowPoints;
    }

    public void setKnowPoints(ArrayList<KnowPoint> knowPoints) {
        this.knowPoints = knowPoints;
    }
}
