/*
 * Read-only holder of a title and content; no code here sets either field.
 */
package com.prisavan.bean;

/** 推广常见问题 */
public class ProblemData {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
