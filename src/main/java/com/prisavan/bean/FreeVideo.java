/*
 * Lists trial sections, each with a title and its videos, where a video is just an id and a title.
 * All three levels are Serializable, so the tree can be passed whole.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/** 试听课程的章节 */
public class FreeVideo implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String title;
        /**
         * Null when nothing filled it, since nothing here creates an empty list.
         */
        private List<Video> videoList;

        public String getTitle() {
            return title;
        }

        public List<Video> getVideoList() {
            return videoList;
        }

        public static class Video implements Serializable {
            private String id;
            private String title;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
