/*
 * Models a popup message with content, an optional state, a priority, an update time, a required
 * display rule and an optional A/B test assignment. fromJson builds it from a JSON object, passing
 * the nested parts to Rule.fromJson and AbTest.fromJson. It returns null whenever a required part
 * is missing or rejected. The setters let other code fill or adjust an instance directly,
 * bypassing these checks.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWindowEvent implements TouchMessage {
    private static final String TAG = "PopupWindowEvent";

    private int id;
    private String name;
    private String state;
    private String content;

    private int priority;

    private long updateAt;

    private Rule rule;

    private AbTest abTest;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    @Override
    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }

    public AbTest getAbTest() {
        return abTest;
    }

    public void setAbTest(AbTest abTest) {
        this.abTest = abTest;
    }

    /**
     * Returns null for a null object, empty content, a rule that Rule.fromJson rejects, or any
     * JSONException from a missing or mistyped key. Name is read with getString, so its key must
     * exist, but an empty name is accepted.
     */
    public static PopupWindowEvent fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            PopupWindowEvent message = new PopupWindowEvent();
            message.id = object.getInt("id");
            message.name = object.getString("name");
            message.content = object.getString("content");
            if (TextUtils.isEmpty(message.content)) {
                return null;
            }
            message.updateAt = object.getLong("updateAt");
            // state 可以缺省
            message.state = object.optString("state");
            message.priority = object.getInt("priority");

            // The rule is required twice over: the key must exist, or getJSONObject throws, and
            // Rule.fromJson must accept its contents.
            JSONObject ruleObject = object.getJSONObject("rule");
            message.rule = Rule.fromJson(ruleObject);
            if (message.rule == null) {
                return null;
            }
            // The abTest key must be present, or getJSONObject throws and the event is dropped. If
            // the key is present but AbTest.fromJson rejects its contents, the event is still
            // kept, with a null abTest.
            JSONObject abTestObject = object.getJSONObject("abTest");
            message.abTest = AbTest.fromJson(abTestObject);
            return message;
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "PopupWindowEvent{" +
                "id=" + id +
                ", state='" + state + '\'' +
                ", content='" + content + '\'' +
                ", priority=" + priority +
                ", updateAt=" + updateAt +
                ", rule=" + rule +
                ", abTest=" + abTest +
                '}';
    }

}
