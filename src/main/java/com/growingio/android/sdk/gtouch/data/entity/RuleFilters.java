/*
 * Holds a rule's targeting logic: a boolean expression string plus the list of conditions it uses.
 * fromJson reads both and trims a trailing "&&" or "||" from the one-term expression "a". It keeps
 * only the conditions that RuleExpr.fromJson accepts, in their JSON order.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import com.growingio.android.sdk.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleFilters {
    private static final String TAG = "RuleFilters";
    // targeting 逻辑关系，如 a，a&&b，a||(b&&c)，a&&b&&c；多个变量时，需要按顺序拆分为 exprs 来使用
    private String expr;
    private List<RuleExpr> exprs;

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public List<RuleExpr> getExprs() {
        return exprs;
    }

    public void setExprs(List<RuleExpr> exprs) {
        this.exprs = exprs;
    }

    public static RuleFilters fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        RuleFilters filters = new RuleFilters();
        try {
            filters.expr = object.getString("expr");
            // Only these two exact strings are rewritten, each to "a". Any other expression,
            // including an empty one, is kept as read.
            if ("a&&".equals(filters.expr) || "a||".equals(filters.expr)) {
                filters.expr = "a";
            }
            filters.exprs = new ArrayList<>();
            JSONArray exprJSONArr = object.getJSONArray("exprs");
            // Rejected conditions are skipped without failing the filters, so exprs can end up
            // shorter than the JSON array, or empty.
            for (int i = 0; i < exprJSONArr.length(); i++) {
                RuleExpr expr = RuleExpr.fromJson(exprJSONArr.getJSONObject(i));
                if (expr != null) {
                    filters.exprs.add(expr);
                }
            }
            return filters;
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "RuleFilters{" +
                "expr='" + expr + '\'' +
                ", exprs=" + exprs +
                '}';
    }

}
