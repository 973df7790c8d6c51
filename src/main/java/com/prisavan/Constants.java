/*
 * Groups static constants. TypeFilter tells whether a practice type code belongs to a fixed set,
 * by exact string match.
 */
package com.prisavan;

import java.util.Arrays;
import java.util.List;

/**
 * 常量
 */
public class Constants {

    /** 做题类型 */
    public static class TypeFilter {
        // 以正确率出报告的练习类型（其余试卷类型按得分）：错题回顾 7、收藏练习 12、考点练习 17、
        // 高频题库 20/21、针对性练习 30、智能刷题 31、每日一练 133
        private static final List<String> ACCURACY_TYPES = Arrays.asList("7", "12", "17", "20", "21", "30", "31", "133");

        public static boolean isAllowedType(String learnType) {
            // The match is exact on the whole string: "20" returns true, "22" and " 20" return
            // false, and a null learnType returns false.
            return ACCURACY_TYPES.contains(learnType);
        }
    }
}
