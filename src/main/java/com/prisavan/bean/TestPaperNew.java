/*
 * Models a test paper with its progress (state, last question, time spent, score) and its
 * QuestionNew list. parse fills an instance from a whole server reply with Gson, so only keys that
 * match field names are filled and extra keys such as errcode are ignored. getWrongQuestionPaper
 * derives a second paper that holds only the wrong answers. The class is Serializable, which for
 * Java serialization also needs the QuestionNew items to be serializable.
 */
package com.prisavan.bean;

import com.google.gson.Gson;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 试卷：试卷信息及题目 */
public class TestPaperNew implements Serializable {
    private String paperid;
    private String state;//0 未交卷，1 已交卷
    private String learnType;//做题类型
    private String currentaccuracy;//正确率或得分
    private int lastqid;//上次做到的题目序号
    private long wastetime;//已用时间（秒）
    private String kaoqi;
    private String suff;
    private int studyedSubjectQuestions;//已做题数
    private String studyedSubjectScore;//得分
    /**
     * Starts empty, so a paper parsed from a reply without this key, or one built by
     * getWrongQuestionPaper, still has a list to iterate or add to.
     */
    private List<QuestionNew> questionList = new ArrayList<>();

    public String getPaperid() {
        return paperid;
    }

    public String getState() {
        return state;
    }

    public String getLearnType() {
        return learnType;
    }

    public void setLearnType(String learnType) {
        this.learnType = learnType;
    }

    public String getCurrentaccuracy() {
        return currentaccuracy;
    }

    public void setCurrentaccuracy(String currentaccuracy) {
        this.currentaccuracy = currentaccuracy;
    }

    public int getLastqid() {
        return lastqid;
    }

    public long getWastetime() {
        return wastetime;
    }

    public String getKaoqi() {
        return kaoqi;
    }

    public String getSuff() {
        return suff;
    }

    public int getStudyedSubjectQuestions() {
        return studyedSubjectQuestions;
    }

    public String getStudyedSubjectScore() {
        return studyedSubjectScore;
    }

    public List<QuestionNew> getQuestionList() {
        return questionList;
    }


    /** 试卷应答（含 errcode 等）整体解析 */
    public static TestPaperNew parse(JSONObject json) {
        // Passes through toString because Gson takes text, not an org.json object; a value of the
        // wrong type for a typed field, such as a non-numeric lastqid, makes fromJson throw.
        return new Gson().fromJson(json.toString(), TestPaperNew.class);
    }

    /** 只含做错题目（isright 为 2）的试卷，无错题时题目列表为空 */
    public TestPaperNew getWrongQuestionPaper() {
        // Copies the identity and result fields but not lastqid, wastetime or the studyed counts,
        // so those stay 0 or null on the new paper.
        TestPaperNew paper = new TestPaperNew();
        paper.paperid = paperid;
        paper.state = state;
        paper.learnType = learnType;
        paper.currentaccuracy = currentaccuracy;
        paper.kaoqi = kaoqi;
        paper.suff = suff;
        // Keeps the original order and shares the same QuestionNew objects rather than copies, so
        // a change to a question shows in both papers. For example, questions with isright 1, 2, 2
        // give a paper holding the last two.
        for (QuestionNew question : questionList) {
            if (question.getIsright() == 2) paper.questionList.add(question);
        }
        return paper;
    }
}
