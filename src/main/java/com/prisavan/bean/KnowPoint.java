/*
 * Holds one knowledge point as plain fields behind unchecked getters and setters: title, id, study
 * count and accuracy as Strings, and the question and answer counts as ints.
 */
package com.prisavan.bean;

/** 考点实体类*/
public class KnowPoint  {

    private String title;
    /**
     * Being an int, this reads 0 when never set, while the String fields beside it read null.
     */
    private int knowPointQuestionNum;
    private String accuracy;
    private String knowPointStudyNum;

    private String knowPointId;

    public int getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(int answerNum) {
        this.answerNum = answerNum;
    }

    /**
     * Declared after its accessors and set to 0, which is what getAnswerNum returns until
     * setAnswerNum is called.
     */
    private int answerNum=0;

    public String getKnowPointId() {
        return knowPointId;
    }

    public void setKnowPointId(String knowPointId) {
        this.knowPointId = knowPointId;
    }

    public String getKnowPointStudyNum() {
        return knowPointStudyNum;
    }

    public void setKnowPointStudyNum(String knowPointStudyNum) {
        this.knowPointStudyNum = knowPointStudyNum;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public int getKnowPointQuestionNum() {
        return knowPointQuestionNum;
    }

    public void setKnowPointQuestionNum(int knowPointQuestionNum) {
        this.knowPointQuestionNum = knowPointQuestionNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
