/*
 * Represents one message inside a banner: its index within the banner, name, content, priority,
 * update time and display rule. Priority, update time and rule are exposed through the
 * TouchMessage accessors. fromJson requires every numeric key and a non-empty name and content,
 * and returns null otherwise.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerItemInfo implements TouchMessage {
    private static final String TAG = "BannerItemInfo";

    private int id;
    /**
     * Position used by BannerInfo.getItemsAtIndex to group items; several items may share one
     * index.
     */
    private int index;
    private String name;
    private String content;

    private int priority;

    private long updateAt;
    private Rule rule;

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public long getUpdateAt() {
        return updateAt;
    }

    @Override
    public Rule getRule() {
        return rule;
    }

    /**
     * Returns null for a null object, an empty name or content, or any JSONException raised by a
     * missing or mistyped key; the exception goes to Logger.e.
     */
    public static BannerItemInfo fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            BannerItemInfo info = new BannerItemInfo();
            info.id = object.getInt("id");
            info.index = object.getInt("index");
            info.name = object.getString("name");
            if (TextUtils.isEmpty(info.name)) {
                return null;
            }
            info.content = object.getString("content");
            if (TextUtils.isEmpty(info.content)) {
                return null;
            }
            info.priority = object.getInt("priority");
            info.updateAt = object.getLong("updateAt");

            // getJSONObject makes the rule key required. However, a rule that Rule.fromJson
            // rejects is stored as null rather than discarding the item, so getRule can return
            // null for a banner item.
            JSONObject ruleObject = object.getJSONObject("rule");
            info.rule = Rule.fromJson(ruleObject);
            return info;
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "BannerItemInfo{" +
                "id=" + id +
                ", index=" + index +
                ", name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", priority=" + priority +
                ", updateAt=" + updateAt +
                ", rule=" + rule +
                '}';
    }
}
