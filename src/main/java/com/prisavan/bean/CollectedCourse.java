/*
 * Read-only record of a saved course: its id, titles, cover and two prices. Both prices are
 * Strings, so any comparison, such as showing a discount, needs parsing first.
 */
package com.prisavan.bean;

/** 收藏的课程 */
public class CollectedCourse {
    private String id;
    private String title;
    private String coursename;
    private String cover;
    private String price;
    private String costprice;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public String getCostprice() {
        return costprice;
    }
}
