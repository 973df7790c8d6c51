/*
 * Decides whether a rule's filters pass for a track event. Each condition is evaluated to a
 * Boolean against one source chosen by its type: the event's variables, the visitor variables, or
 * the logged-in user's variables. The gio_notification_enabled key is instead checked against the
 * notification permission. The results, keyed by symbol, are then combined by ExpressionCalculator
 * according to the filter expression.
 */
package com.growingio.android.sdk.gtouch.rule.filter;

import android.text.TextUtils;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.growingio.android.sdk.gtouch.GTouchManager;
import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.data.entity.RuleExpr;
import com.growingio.android.sdk.gtouch.data.entity.RuleFilters;
import com.growingio.android.sdk.gtouch.event.TrackEvent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressionFilter {
    private static final String TAG = "ExpressionFilter";
    private static final String GIO_NOTIFICATION_ENABLED = "gio_notification_enabled";
    private static final String NULL = "null";

    public static boolean eval(RuleFilters filters) {
        // Builds a TrackEvent with "null" type and action and no variables, so every eventFilter
        // condition evaluates to false.
        return eval(new TrackEvent(NULL, NULL, null, 0L), filters);
    }

    public static boolean eval(TrackEvent trackEvent, RuleFilters filters) {
        try {
            // No expression means no restriction, so the rule passes. Any exception in this method
            // fails the whole rule, for example a number in compare that fails to parse.
            if (TextUtils.isEmpty(filters.getExpr())) {
                return true;
            }
            HashMap<String, Boolean> valueMap = new HashMap<>();
            List<RuleExpr> exprList = filters.getExprs();

            for (RuleExpr expr: exprList) {
                boolean result = ruleExprFilter(trackEvent, expr);
                // A repeated symbol keeps the result of its last condition.
                valueMap.put(expr.getSymbol(), result);
            }

            ExpressionCalculator calculator = new ExpressionCalculator(filters.getExpr(), valueMap);
            return calculator.eval();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean ruleExprFilter(TrackEvent trackEvent, RuleExpr expr) throws JSONException {
        String eventType = expr.getType();
        // gio_notification_enabled
        if (GIO_NOTIFICATION_ENABLED.equals(expr.getKey())) {
            boolean isEnabled = SystemUtil.isNotificationEnabled(GTouchManager.getInstance().getAppContext());
            return compare(isEnabled, expr.getOp(), expr.getValue());
        }

        Object keyVal = null;
        if ("eventFilter".equals(eventType)) {
            if (trackEvent.getVariables() == null) {
                return false;
            }
            keyVal = trackEvent.getVariables().opt(expr.getKey());
        } else if ("visitorFilter".equals(eventType)) {
            JSONObject visitorJsonObj = CoreInitialize.coreAppState().getVisitorVariable();
            if (visitorJsonObj == null) {
                return false;
            }
            // A missing key yields null, which fails only this condition rather than the whole
            // rule.
            keyVal = visitorJsonObj.opt(expr.getKey());
        } else if ("loginUserFilter".equals(eventType)) {
            JSONObject peopleVar = DataHelper.getPeopleVariable();
            if (peopleVar == null) {
                return false;
            }
            keyVal = peopleVar.opt(expr.getKey());
        }

        // An unrecognised type also leaves keyVal null, so the condition is false.
        if (keyVal != null) {
            return compare(keyVal, expr.getOp(), expr.getValue());
        }
        return false;
    }

    /**
     * Ordering operators parse both sides as doubles, so 3 > 10 is false even though "3" sorts
     * after "10" as text. == and != compare text, so an Integer 2 matches "2" but a Double 2.0
     * does not. An unknown operator matches nothing.
     */
    private static boolean compare(Object keyVal, String op, String jsonValue) {
        boolean matched = false;
        if (">".equals(op)) {
            Double srouceValue = Double.parseDouble(keyVal.toString());
            Double targetValue = Double.parseDouble(jsonValue);
            matched = srouceValue > targetValue;
        } else if (">=".equals(op)) {
            Double srouceValue = Double.parseDouble(keyVal.toString());
            Double targetValue = Double.parseDouble(jsonValue);
            matched = srouceValue >= targetValue;
        } else if ("==".equals(op)) {
            matched = keyVal.toString().equals(jsonValue);
        } else if ("!=".equals(op)) {
            matched = !keyVal.toString().equals(jsonValue);
        } else if ("<".equals(op)) {
            Double srouceValue = Double.parseDouble(keyVal.toString());
            Double targetValue = Double.parseDouble(jsonValue);
            matched = srouceValue < targetValue;
        } else if ("<=".equals(op)) {
            Double srouceValue = Double.parseDouble(keyVal.toString());
            Double targetValue = Double.parseDouble(jsonValue);
            matched = srouceValue <= targetValue;
        } else if ("in".equals(op)) {
            // The list is split on commas with no trimming: for the value "a,b" the source "b" is
            // found, but for "a, b" only " b" would match.
            String[] inValues = jsonValue.split(",");
            String source = keyVal.toString();
            for (String v: inValues) {
                if (source.equals(v)) {
                    matched = true;
                }
            }
        } else if ("not in".equals(op)) {
            String[] notInValues = jsonValue.split(",");
            boolean found = false;
            String source = keyVal.toString();
            for (String v: notInValues) {
                if (source.equals(v)) {
                    found = true;
                }
            }
            matched = !found;
        }
        return matched;
    }
}
