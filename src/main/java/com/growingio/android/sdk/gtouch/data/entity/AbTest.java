/*
 * Holds one A/B test assignment parsed from JSON: a dimension, a symbol and a control-group flag.
 * fromJson is the parsing entry point, and it returns null instead of a partly filled object
 * whenever a field is missing, mistyped or empty, so callers need only a null check.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AbTest {
    private static final String TAG = "AbTest";
    // ab test 所属的维度
    private String dimension;
    // ab test 符号，用于变量绑定
    private String symbol;
    // 是否为对照组
    private boolean ctrlGroup;

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public boolean isCtrlGroup() {
        return ctrlGroup;
    }

    public void setCtrlGroup(boolean ctrlGroup) {
        this.ctrlGroup = ctrlGroup;
    }

    /**
     * Returns null for a null object or an empty dimension or symbol. It also returns null when
     * getString or getBoolean throws JSONException because a key is missing or has the wrong type;
     * that exception is passed to Logger.e first.
     */
    public static AbTest fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            AbTest abTest = new AbTest();
            abTest.dimension = object.getString("dimension");
            if (TextUtils.isEmpty(abTest.dimension)) {
                return null;
            }
            abTest.symbol = object.getString("symbol");
            if (TextUtils.isEmpty(abTest.symbol)) {
                return null;
            }
            // ctrlGroup has no default: if the key is absent, getBoolean throws and the whole test
            // is discarded.
            abTest.ctrlGroup = object.getBoolean("ctrlGroup");
            return abTest;
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "AbTest{" +
                "dimension='" + dimension + '\'' +
                ", symbol='" + symbol + '\'' +
                ", ctrlGroup=" + ctrlGroup +
                '}';
    }


}
