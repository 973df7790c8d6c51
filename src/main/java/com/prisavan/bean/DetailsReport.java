/*
 * Splits knowledge points into three groups, each with a percentage and a list of titled entries
 * that hold the points themselves. All three lists share UnMasterListBean, so the same type also
 * describes the weak and mastered groups. The count and score are ints and read 0 when unset.
 */
package com.prisavan.bean;

import java.util.List;

/** 学习报告：未掌握 / 薄弱 / 已掌握 */
public class DetailsReport {
    /**
     * Percentages are Strings and must be parsed before summing or drawing; the three are separate
     * values, and nothing here checks that they add up.
     */
    private String unMasteredPercent;
    private String weakPecent;
    private String masteredPecent;
    private int preScore;//预计得分
    private int totalKnowPointCount;
    private List<UnMasterListBean> unMasterList;
    private List<UnMasterListBean> weakList;
    private List<UnMasterListBean> masterList;

    public String getUnMasteredPercent() {
        return unMasteredPercent;
    }

    public String getWeakPecent() {
        return weakPecent;
    }

    public String getMasteredPecent() {
        return masteredPecent;
    }

    public int getPreScore() {
        return preScore;
    }

    public int getTotalKnowPointCount() {
        return totalKnowPointCount;
    }

    public List<UnMasterListBean> getUnMasterList() {
        return unMasterList;
    }

    public List<UnMasterListBean> getWeakList() {
        return weakList;
    }

    public List<UnMasterListBean> getMasterList() {
        return masterList;
    }

    public static class UnMasterListBean {
        private String title;
        private List<KnowPointListBean> knowPointList;

        public String getTitle() {
            return title;
        }

        public List<KnowPointListBean> getKnowPointList() {
            return knowPointList;
        }

        public static class KnowPointListBean {
            /**
             * An int id, unlike the String unit ids in HotPaper and QuestionContentData; it reads
             * 0 when unset.
             */
            private int unitId;
            private String title;

            public int getUnitId() {
                return unitId;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
