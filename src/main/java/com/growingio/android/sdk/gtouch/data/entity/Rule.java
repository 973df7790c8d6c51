/*
 * Describes when and how a message is triggered: type, action and target strings, targeting
 * filters, a start/end window, a trigger cooldown and a limit. fromJson parses and validates it.
 * It is used by BannerItemInfo, PopupWindowEvent and SplashContent, and it rejects the rule when
 * action, type or filters are unusable. The time and count fields are stored as read, with no
 * range check and no check that startAt comes before endAt.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Rule {
    private static final String TAG = "Rule";
    private String type;
    private String action;
    private String target;

    private RuleFilters filters;
    private long startAt;
    private long endAt;
    private long triggerCd;
    private int limit;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public RuleFilters getFilters() {
        return filters;
    }

    public void setFilters(RuleFilters filters) {
        this.filters = filters;
    }

    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    public long getTriggerCd() {
        return triggerCd;
    }

    public void setTriggerCd(long triggerCd) {
        this.triggerCd = triggerCd;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Checks run in the order action, type, filters, and the first failure returns null without
     * reading later keys. Any missing required key or mistyped value throws JSONException, which
     * is logged and also yields null.
     */
    public static Rule fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            Rule rule = new Rule();
            rule.action = object.getString("action");
            if (TextUtils.isEmpty(rule.action)) {
                return null;
            }
            rule.type = object.getString("type");
            if (TextUtils.isEmpty(rule.type)) {
                return null;
            }
            // RuleFilters.fromJson returns null when the expr or exprs key cannot be read. An
            // exprs list that lost every entry during parsing still counts as valid filters.
            rule.filters = RuleFilters.fromJson(object.getJSONObject("filters"));
            if (rule.filters == null) {
                return null;
            }
            // target is the only optional string field. When it is absent, optString leaves it as
            // an empty string rather than null.
            rule.target = object.optString("target");
            // startAt, endAt, triggerCd and limit are all required; getLong or getInt throws when
            // one is missing, which discards the rule.
            rule.startAt = object.getLong("startAt");
            rule.endAt = object.getLong("endAt");
            rule.triggerCd = object.getLong("triggerCd");
            rule.limit = object.getInt("limit");
            return rule;
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "Rule{" +
                "type='" + type + '\'' +
                ", action='" + action + '\'' +
                ", target='" + target + '\'' +
                ", filters=" + filters +
                ", startAt=" + startAt +
                ", endAt=" + endAt +
                ", triggerCd=" + triggerCd +
                ", limit=" + limit +
                '}';
    }


}
