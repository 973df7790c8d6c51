// Stand-in for Alipay's PayTask: no Alipay here, so payV2 answers at once that the order was not paid,
// unless a test has set the next result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    /** Test hook: the result the next payV2 call returns (once). Only tests call this. */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result;
    }

    private static synchronized Map<String, String> takeNextResult() {
        Map<String, String> result = nextResult;
        nextResult = null;
        return result;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = takeNextResult();
        if (result != null) {
            return new HashMap<>(result);
        }
        result = new HashMap<>();
        // 6001: the payment was left without paying.
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available; the order was not paid");
        return result;
    }
}
