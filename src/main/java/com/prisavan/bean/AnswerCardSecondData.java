/*
 * Wraps a question-loading reply: an error code and a list of main questions, each with a type
 * name, an engine mode and raw content.
 */
package com.prisavan.bean;

import java.util.List;

/** /question/loadQuestion 的应答 */
public class AnswerCardSecondData {
    /**
     * A primitive int, so a missing value reads as 0 rather than null.
     */
    private int errcode;
    private List<MainqueBean> mainque;

    public int getErrcode() {
        return errcode;
    }

    public List<MainqueBean> getMainque() {
        return mainque;
    }

    public static class MainqueBean {
        private String quetypename;
        private String enginemode;
        private String content;//题目内容（XML）

        public String getQuetypename() {
            return quetypename;
        }

        public String getEnginemode() {
            return enginemode;
        }

        public String getContent() {
            return content;
        }
    }
}
