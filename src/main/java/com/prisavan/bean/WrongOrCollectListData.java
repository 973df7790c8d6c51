/*
 * Lists units that hold wrong or collected questions, each with an id, a title and an int
 * quecount, so a missing count reads 0 and a missing title reads null.
 */
package com.prisavan.bean;

import java.util.List;

/** 错题 / 收藏的单元列表 */
public class WrongOrCollectListData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String title;
        private int quecount;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getQuecount() {
            return quecount;
        }
    }
}
