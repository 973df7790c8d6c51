/*
 * Represents one node of a flattened chapter, section and lesson tree. Each point stores its own
 * ID, its parent's ID, its level and its order among siblings, so a flat list of points is enough
 * to rebuild and order the hierarchy. A point can also carry the ChaptersAndLessons chapter bean
 * or lesson bean that it stands for. Only the expand flag can change after construction.
 */
package com.prisavan.bean;

/** 章节树的节点 */
public class TreePoint {
    private String ID;
    private String NAME;
    private String PARENTID;//根节点的父id为 0
    private String LEVEL;//0 章，1 节，2 课
    private int DISPLAY_ORDER;//同级中的顺序
    private ChaptersAndLessons.ListBean listBean;//章节点对应的章
    private ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean;//课节点对应的课
    /**
     * Holds the only mutable state; setExpand changes it in place, so every holder of this point
     * sees the new open or closed state.
     */
    private boolean isExpand;

    /**
     * Takes every field at once, and since nothing but isExpand has a setter, the ID, parent,
     * level, order and beans are fixed from here on.
     */
    public TreePoint(String ID, String NAME, String PARENTID, String LEVEL, int DISPLAY_ORDER,
                     ChaptersAndLessons.ListBean listBean, ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean, boolean isExpand) {
        this.ID = ID;
        this.NAME = NAME;
        this.PARENTID = PARENTID;
        this.LEVEL = LEVEL;
        this.DISPLAY_ORDER = DISPLAY_ORDER;
        this.listBean = listBean;
        this.twolistBean = twolistBean;
        this.isExpand = isExpand;
    }

    public String getID() {
        return ID;
    }

    public String getNAME() {
        return NAME;
    }

    public String getPARENTID() {
        return PARENTID;
    }

    public String getLEVEL() {
        return LEVEL;
    }

    public int getDISPLAY_ORDER() {
        return DISPLAY_ORDER;
    }

    public ChaptersAndLessons.ListBean getListBean() {
        return listBean;
    }

    public ChaptersAndLessons.ListBean.OnelistBean.TwolistBean getTwolistBean() {
        return twolistBean;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }
}
