/*
 * Lists the reviews a teacher received: the reviewer's nickname, an int star rating, the review
 * text and the time it was added.
 */
package com.prisavan.bean;

import java.util.List;

/** 老师收到的评价 */
public class TeacherDetailsData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String nickname;
        private int xing;//星级
        private String advise;//评价内容
        /**
         * Kept as the server's text; nothing here parses or formats it, so any display format
         * comes from the reply itself.
         */
        private String addtime;

        public String getNickname() {
            return nickname;
        }

        public int getXing() {
            return xing;
        }

        public String getAdvise() {
            return advise;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
