package com.prisavan.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared mutable static state; every caller reads and writes the same instances.
 */
public class LabelCache {

    public static String defaultText = "";
    public static Map<Integer, String> labelsByType = new HashMap<>();
    /** The single-choice letter picked on each page, keyed by position like labelsByType. */
    public static Map<Integer, String> chosenLetters = new HashMap<>();
    public static String[] strings;

}
