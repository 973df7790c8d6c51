/*
 * Read-only entry pairing an int module code, which reads 0 when unset, with a title.
 */
package com.prisavan.bean;

/** 首页功能模块 */
public class Model {
    private int module;//练习类型，见 PracticeNavigator
    private String title;

    public int getModule() {
        return module;
    }

    public String getTitle() {
        return title;
    }
}
