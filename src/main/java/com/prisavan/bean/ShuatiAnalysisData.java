/*
 * Carries practice statistics per unit or test point as a list of entries keyed by id. accuracy
 * and studyNum arrive as Strings while answerNum is a primitive int, so a missing answerNum reads
 * 0 but a missing accuracy reads null.
 */
package com.prisavan.bean;

import java.util.List;

/** 单元 / 考点的刷题分析 */
public class ShuatiAnalysisData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;//单元或考点id
        private String accuracy;//正确率
        private String studyNum;//已做题数
        private int answerNum;

        public String getId() {
            return id;
        }

        public String getAccuracy() {
            return accuracy;
        }

        public String getStudyNum() {
            return studyNum;
        }

        public int getAnswerNum() {
            return answerNum;
        }
    }
}
