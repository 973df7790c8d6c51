/*
 * Holds the title text of one home-page notice-bar entry; it is read-only and null until filled.
 */
package com.prisavan.bean;

/** 首页公告栏 */
public class ScrollInfo {
    private String title;

    public String getTitle() {
        return title;
    }
}
