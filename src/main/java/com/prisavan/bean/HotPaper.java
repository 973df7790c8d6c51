/*
 * Read-only pair of a unit id and a title for one paper.
 */
package com.prisavan.bean;

/** 首页热门试卷 */
public class HotPaper {
    private String unitid;
    private String title;

    public String getUnitid() {
        return unitid;
    }

    public String getTitle() {
        return title;
    }
}
