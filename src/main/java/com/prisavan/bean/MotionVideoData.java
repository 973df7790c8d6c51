/*
 * Holds one video's details: title, cover, play code, handout address, rating state, last play
 * position and the teacher evaluation. The title and handout address have setters, so they can be
 * replaced locally; the rest is read-only. The nested teacher and evaluation beans are
 * Serializable, so the whole object can be passed as one.
 */
package com.prisavan.bean;

import java.io.Serializable;

/** 视频详情（/knowPoint/getdetail） */
public class MotionVideoData implements Serializable {
    private String title;
    private String cover;
    private String videocode;//视频播放码
    private String kejianurl;//讲义地址
    private String isEvaluation;//1 已评价
    /**
     * A primitive long, so it reads 0 when unset; since it is in seconds, 90 means one and a half
     * minutes in.
     */
    private long lastposition;//上次播放位置（秒）
    /**
     * Null if nothing filled it, so check it before reading the teacher or the rating.
     */
    private EvaluationDetailBean evaluationDetail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public String getVideocode() {
        return videocode;
    }

    public String getKejianurl() {
        return kejianurl;
    }

    public void setKejianurl(String kejianurl) {
        this.kejianurl = kejianurl;
    }

    public String getIsEvaluation() {
        return isEvaluation;
    }

    public long getLastposition() {
        return lastposition;
    }

    public EvaluationDetailBean getEvaluationDetail() {
        return evaluationDetail;
    }

    public static class EvaluationDetailBean implements Serializable {
        private String teacherid;
        private String teacherName;
        private String teacherIcon;
        private String teacherDetail;
        private String mainspeak;
        private EvaluationBean evaluation;

        public String getTeacherid() {
            return teacherid;
        }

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

        public EvaluationBean getEvaluation() {
            return evaluation;
        }

        public static class EvaluationBean implements Serializable {
            /**
             * An int star value that reads 0 when unset; it is the only field in these nested
             * beans with a setter.
             */
            private int avgXing;

            public int getAvgXing() {
                return avgXing;
            }

            public void setAvgXing(int avgXing) {
                this.avgXing = avgXing;
            }
        }
    }
}
