/*
 * Parses a banner definition (key, name and a list of items) from JSON and lets callers pick the
 * items placed at a given index. Each item is parsed with BannerItemInfo.fromJson, and rejected
 * items are skipped while the banner survives. A missing or empty key or name, or a missing
 * messages array, discards the whole banner.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo {
    private static final String TAG = "BannerInfo";
    private String key;
    private String name;
    /**
     * Initialised at construction, so getBannerItems never returns null, even for a banner whose
     * messages array is empty.
     */
    private List<BannerItemInfo> items = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the internal list itself, so a caller that modifies it changes this banner.
     */
    public List<BannerItemInfo> getBannerItems() {
        return items;
    }

    /**
     * Builds a new list on each call and keeps the original order. For example, items with indexes
     * 0, 1, 0 asked for index 0 yield the first and third items. An index no item has yields an
     * empty list, never null.
     */
    public List<BannerItemInfo> getItemsAtIndex(int index) {
        List<BannerItemInfo> tmp = new ArrayList<>();
        for (BannerItemInfo item : items) {
            if (item.getIndex() == index) {
                tmp.add(item);
            }
        }
        return tmp;
    }

    public static BannerInfo fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            BannerInfo info = new BannerInfo();
            info.key = object.getString("key");
            if (TextUtils.isEmpty(info.key)) {
                return null;
            }
            info.name = object.getString("name");
            if (TextUtils.isEmpty(info.name)) {
                return null;
            }
            JSONArray messageArray = object.getJSONArray("messages");
            // Items that BannerItemInfo.fromJson rejects are dropped silently. An array element
            // that is not a JSON object makes getJSONObject throw, which voids the whole banner.
            for (int i = 0; i < messageArray.length(); i++) {
                BannerItemInfo banner = BannerItemInfo.fromJson(messageArray.getJSONObject(i));
                if (banner != null) {
                    info.items.add(banner);
                }
            }
            return info;
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "BannerInfo{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", items=" + items +
                '}';
    }
}
