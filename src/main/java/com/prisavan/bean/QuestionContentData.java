/*
 * Mutable holder for one question's fields, all Strings with plain getters and setters, so it can
 * be filled one field at a time. Options, their ids and the right answer are kept as separate
 * delimited strings, and nothing here checks that they line up.
 */
package com.prisavan.bean;

/** 从题目 XML 中读出的内容 */
public class QuestionContentData {
    private String qId;
    private String unitId;
    private String type;
    private String title;
    private String stem;
    private String option;//选项，以 |b#k*w| 分隔
    /**
     * Splitting this with String.split needs the bar escaped, because a bare | is a regex
     * alternation and would split between every character; correctly split, "a|b|c" gives "b" as
     * the second id.
     */
    private String allId;//全部选项id，以 | 分隔
    /**
     * Holds ids only, so marking an option correct means matching its id from allId against this
     * value.
     */
    private String optionList;//正确选项id
    private String extent;//难度
    private String pageCode;
    private String explanation;

    public String getQId() {
        return qId;
    }

    public void setQId(String qId) {
        this.qId = qId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getAllId() {
        return allId;
    }

    public void setAllId(String allId) {
        this.allId = allId;
    }

    public String getOptionList() {
        return optionList;
    }

    public void setOptionList(String optionList) {
        this.optionList = optionList;
    }

    public String getExtent() {
        return extent;
    }

    public void setExtent(String extent) {
        this.extent = extent;
    }

    public String getPageCode() {
        return pageCode;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }
}
