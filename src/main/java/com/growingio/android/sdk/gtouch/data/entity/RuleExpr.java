/*
 * One targeting condition of a rule: a symbol, a filter type, a key, a comparison operator and a
 * value. fromJson reads all five from JSON and requires a non-empty symbol, type, key and op. It
 * also rewrites the single "=" operator to "==", so later code sees only the operator constants
 * declared here. The StringDef annotations list the accepted filter types and operators for static
 * checks only; parsing does not check values against them.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 触达规则中targeting的条件项
 */
public class RuleExpr {

    /**
     * Source retention means this annotation only lets lint flag strings outside the three filter
     * types. Nothing checks it at runtime, and a type read from JSON is stored whatever its value.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({FILTER_TYPE_VISITOR, FILTER_TYPE_LOGIN_USER, FILTER_TYPE_EVENT})
    public @interface FilterType {
    }

    // 匿名用户变量
    public static final String FILTER_TYPE_VISITOR = "visitorFilter";
    // 登陆用户变量
    public static final String FILTER_TYPE_LOGIN_USER = "loginUserFilter";
    // 事件变量和事件属性变量
    public static final String FILTER_TYPE_EVENT = "eventFilter";


    /**
     * Plays the same source-only role for the eight operator constants. An operator string from
     * JSON that is not among them still parses and is kept.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({OPERATOR_EQUAL, OPERATOR_NOT_EQUAL, OPERATOR_CONTAINS, OPERATOR_NOT_CONTAINS,
            OPERATOR_GREATER, OPERATOR_GREATER_EQUAL, OPERATOR_LESS, OPERATOR_LESS_EQUAL})
    public @interface OperatorType {
    }
    // 等于（json 里面是单个 =，解析时统一转为 ==）
    public static final String OPERATOR_EQUAL = "==";
    // 不等于
    public static final String OPERATOR_NOT_EQUAL = "!=";
    // 包含
    public static final String OPERATOR_CONTAINS = "in";
    // 不包含
    public static final String OPERATOR_NOT_CONTAINS = "not in";

    // 大于
    public static final String OPERATOR_GREATER = ">";
    // 大于等于
    public static final String OPERATOR_GREATER_EQUAL = ">=";
    // 小于
    public static final String OPERATOR_LESS = "<";
    // 小于等于
    public static final String OPERATOR_LESS_EQUAL = "<=";

    private static final String TAG = "RuleExpr";
    private String symbol;
    private String type;
    private String key;
    private String op;
    private String value;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns null for a null object, for an empty symbol, type, key or op, or when a key is
     * missing or mistyped and getString throws; the exception goes to Logger.e first.
     */
    public static RuleExpr fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        RuleExpr expr = new RuleExpr();
        try {
            expr.symbol = object.getString("symbol");
            if (TextUtils.isEmpty(expr.symbol)) {
                return null;
            }
            expr.type = object.getString("type");
            if (TextUtils.isEmpty(expr.type)) {
                return null;
            }
            expr.key = object.getString("key");
            if (TextUtils.isEmpty(expr.key)) {
                return null;
            }
            expr.op = object.getString("op");
            if (TextUtils.isEmpty(expr.op)) {
                return null;
            }
            // Only the exact string "=" is rewritten. Any other operator, such as ">=" or "not
            // in", is kept exactly as read.
            if ("=".equals(expr.op)) {
                expr.op = OPERATOR_EQUAL;
            }
            // value is required as a key, but unlike the four fields above it may be empty.
            expr.value = object.getString("value");
            return expr;
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "RuleExpr{" +
                "symbol='" + symbol + '\'' +
                ", type='" + type + '\'' +
                ", key='" + key + '\'' +
                ", op='" + op + '\'' +
                ", value='" + value + '\'' +
                '}';
    }


}
