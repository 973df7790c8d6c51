/*
 * Reads the resultStatus entry from a payment result map.
 */
package com.prisavan.utils;

import java.util.Map;

/**
 * Result map of an Alipay payment; resultStatus "9000" means paid, "6001" cancelled.
 */
public class AlipayResult {
    private String resultStatus;

    public AlipayResult(Map<String, String> rawResult) {
        // A null map, or a map without the key, leaves resultStatus null, and getResultStatus then
        // returns null.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
