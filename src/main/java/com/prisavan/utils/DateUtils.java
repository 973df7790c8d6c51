/*
 * Small stateless text helpers. Time strings come through TimeUtil2 and DateUtil. Numbers use
 * HALF_UP DecimalFormat patterns. There are helpers that check and mask phone numbers, split
 * explanation text into paragraphs, and map an option id to its letter via its index.
 */
package com.prisavan.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Formatting helpers for times, money, counts, phone numbers and question options.
 */
public class DateUtils {

    // Current time as yyyy-MM-dd HH:mm:ss, the format the server uses, so strings compare in order.
    public static String getCurrentTime() {
        return TimeUtil2.currentTime();
    }

    public static String getCurrentTime(String pattern) {
        // Formats the current moment in milliseconds with the caller's pattern.
        return TimeUtil2.formatTime(System.currentTimeMillis(), pattern);
    }

    /**
     * Milliseconds from start to end (both yyyy-MM-dd HH:mm:ss); 0 when either can't be read.
     */
    public static long getTimeDifference(String start, String end) {
        Date from = DateUtil.parseDateTime(start);
        Date to = DateUtil.parseDateTime(end);
        if (from == null || to == null) {
            return 0;
        }
        // The result is negative when end comes before start.
        return to.getTime() - from.getTime();
    }

    // Money with two decimals, e.g. 12.5 gives "12.50".
    public static String formatMoney(double money) {
        DecimalFormat format = new DecimalFormat("0.00");
        // HALF_UP replaces DecimalFormat's default HALF_EVEN, so 2.125 gives "2.13" rather than
        // "2.12".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(money);
    }

    // At most one decimal, e.g. 3.0 gives "3" and 1.3345 gives "1.3".
    public static String formatCount(double count) {
        // The "#" drops a zero decimal and keeps at most one digit, rounded half up.
        DecimalFormat format = new DecimalFormat("0.#");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(count);
    }

    public static boolean isPhoneNumber(String text) {
        // matches() tests the whole string, so it takes exactly 11 digits starting with 1. Spaces
        // or any prefix fail.
        return text != null && text.matches("1\\d{10}");
    }

    /**
     * Keeps the first start characters (3 when null) and hides the next four, e.g. 138****5678.
     */
    public static String formatPhone(String text, Integer start) {
        int keep = start == null ? 3 : start;
        // Null, or text no longer than keep, is returned unchanged.
        if (text == null || text.length() <= keep) {
            return text;
        }
        // For example, "13812345678" with keep 3 gives "138" + "****" + "5678". With "1381234"
        // (length 7, equal to keep + 4) the tail is empty, giving "138****".
        return text.substring(0, keep) + "****" + (text.length() > keep + 4 ? text.substring(keep + 4) : "");
    }

    // Explanation paragraphs, split at line breaks and <br> tags; empty parts are dropped.
    public static List<String> splitExplanation(String explanation) {
        List<String> parts = new ArrayList<>();
        if (explanation == null) {
            return parts;
        }
        // Splits case-insensitively at <br>, <br/>, <br /> and at \n or \r\n.
        for (String part : explanation.split("(?i)<br\\s*/?>|\\r?\\n")) {
            // Drops parts that are blank or whitespace-only. Kept parts are not trimmed.
            if (!part.trim().isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    // Position of an option id among the question's option ids, -1 when absent.
    public static int optionIndexOf(String optionId, String[] optionIds) {
        if (optionIds != null) {
            for (int i = 0; i < optionIds.length; i++) {
                // The first match wins when ids repeat.
                if (optionId.equals(optionIds[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    // 0 gives "A", 1 gives "B"; an unknown option gives "".
    public static String toOptionLetter(int index) {
        // Counts letters from 'A', so index 2 gives "C".
        return index < 0 ? "" : String.valueOf((char) ('A' + index));
    }
}
