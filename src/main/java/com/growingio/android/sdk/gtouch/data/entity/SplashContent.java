/*
 * Describes a splash screen entry: image and call-to-action URLs, a priority, an update time and a
 * required display rule, along with an id, a name and a state. fromJson builds an instance from
 * JSON and returns null unless both URLs are non-empty and the nested rule parses. The setters
 * allow an instance to be built directly, bypassing these checks. Unlike BannerItemInfo and
 * PopupWindowEvent, this class does not implement TouchMessage, although it has getters with the
 * same names.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashContent {
    private static final String TAG = "SplashContent";

    private int id;
    private String name;
    private String state;
    private String imageUrl;
    private String ctaUrl;

    private int priority;

    private long updateAt;

    private Rule rule;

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public void setCtaUrl(String ctaUrl) {
        this.ctaUrl = ctaUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }

    /**
     * Returns null for a null object, an empty imageUrl or ctaUrl, a rule that Rule.fromJson
     * rejects, or any JSONException from a missing or mistyped key. Name is read with getString,
     * so its key must exist, but an empty name is accepted.
     */
    public static SplashContent fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            SplashContent content = new SplashContent();
            content.id = object.getInt("id");
            content.name = object.getString("name");
            content.imageUrl = object.getString("imageUrl");
            if (TextUtils.isEmpty(content.imageUrl)) {
                return null;
            }
            content.ctaUrl = object.getString("ctaUrl");
            if (TextUtils.isEmpty(content.ctaUrl)) {
                return null;
            }
            content.updateAt = object.getLong("updateAt");
            content.priority = object.getInt("priority");
            // The rule key must exist, and a rule that Rule.fromJson rejects discards the whole
            // splash entry, as in PopupWindowEvent.
            JSONObject ruleObject = object.getJSONObject("rule");
            content.rule = Rule.fromJson(ruleObject);
            if (content.rule == null) {
                return null;
            }
            return content;
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "SplashContent{" +
                "id=" + id +
                ", state='" + state + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", ctaUrl='" + ctaUrl + '\'' +
                ", priority=" + priority +
                ", updateAt=" + updateAt +
                ", rule=" + rule +
                '}';
    }

}
