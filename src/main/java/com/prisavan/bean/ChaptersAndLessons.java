/*
 * Models a course catalogue as three nested levels: ListBean is a chapter, OnelistBean a section
 * and TwolistBean a lesson. Sections and lessons both carry title, vid, isbuy and isfree, so a
 * section can be playable itself or just group lessons. Every level implements Serializable, so
 * the whole tree can be serialized together.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/** 章节课目录：章 - 节 - 课 */
public class ChaptersAndLessons implements Serializable {
    private String grade;
    /**
     * Both durations are Strings in seconds and must be parsed before computing progress; for
     * example, "600" watched of "1200" total gives 50%.
     */
    private String totalTimeLength;//总时长（秒）
    private String totalWatchTimeLength;//已学时长（秒）
    private List<ListBean> list;

    public String getGrade() {
        return grade;
    }

    public String getTotalTimeLength() {
        return totalTimeLength;
    }

    public String getTotalWatchTimeLength() {
        return totalWatchTimeLength;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String one;//章名称
        /**
         * Null when nothing was filled; each chapter's sections come from here.
         */
        private List<OnelistBean> onelist;

        public String getOne() {
            return one;
        }

        public List<OnelistBean> getOnelist() {
            return onelist;
        }

        public static class OnelistBean implements Serializable {
            private String two;//节名称
            private String title;
            private String vid;
            /**
             * These flags are Strings, not booleans, and no conversion happens here, so compare
             * them as strings.
             */
            private String isbuy;
            private String isfree;
            /**
             * Lessons under this section; this may be null, since nothing here creates a list.
             */
            private List<TwolistBean> twolist;

            public String getTwo() {
                return two;
            }

            public String getTitle() {
                return title;
            }

            public String getVid() {
                return vid;
            }

            public String getIsbuy() {
                return isbuy;
            }

            public String getIsfree() {
                return isfree;
            }

            public List<TwolistBean> getTwolist() {
                return twolist;
            }

            public static class TwolistBean implements Serializable {
                private String title;
                private String vid;
                private String isbuy;
                private String isfree;

                public String getTitle() {
                    return title;
                }

                public String getVid() {
                    return vid;
                }

                public String getIsbuy() {
                    return isbuy;
                }

                public String getIsfree() {
                    return isfree;
                }
            }
        }
    }
}
