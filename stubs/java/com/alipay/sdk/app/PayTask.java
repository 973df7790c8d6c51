// Stand-in for Alipay's PayTask: no Alipay here, so payV2 answers at once that the order was not paid,
// unless a test has set the next result. For a paid result (resultStatus 9000) it reports the trade to
// the order's notify_url as Alipay's server does (trade_status TRADE_SUCCESS, out_trade_no, total_amount).
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
            if ("9000".equals(result.get("resultStatus"))) {
                notifyPaid(orderInfo);
            }
            return new HashMap<>(result);
        }
        result = new HashMap<>();
        // 6001: the payment was left without paying.
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available; the order was not paid");
        return result;
    }

    private static void notifyPaid(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        try {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            HttpURLConnection http = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                // The form carries only these three fields and no sign or sign_type, unlike
                // Alipay's own asynchronous notices, which the gateway signs.
                out.write(("trade_status=TRADE_SUCCESS&out_trade_no=" + order.get("out_trade_no") + "&total_amount="
                        + order.get("total_amount")).getBytes(StandardCharsets.UTF_8));
            }
            http.getResponseCode();
            http.disconnect();
        } catch (Exception e) {
            throw new IllegalStateException("could not notify the paid trade", e);
        }
    }
}
