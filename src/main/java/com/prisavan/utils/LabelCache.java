package com.prisavan.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared mutable static state; every caller reads and writes the same instances.
 */
public class LabelCache {

    public static String defaultText = "";
    public static Map<Integer, String> labelsByType = new HashMap<>();
    public static String[] strings;

}
