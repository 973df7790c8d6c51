/*
 * Turns the notifications JSON into a TouchEventConfig. fromJson walks the popup and banner
 * arrays, hands each entry to PopupWindowEvent.fromJson or BannerInfo.fromJson, and then reads the
 * id mappings. A bad entry either drops out on its own, when its parser returns null, or, when it
 * is not an object at all, causes the whole config to be lost.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import com.growingio.android.sdk.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notifications config: popup windows, banners and id mappings. Entries that fail to parse are
 * skipped; the lists are never null and may be changed by the caller.
 */
public class TouchEventConfig {
    private static final String TAG = "TouchEventConfig";

    /**
     * Created with the instance, so the getters never return null; fromJson fills them.
     */
    private final List<PopupWindowEvent> popupWindows = new ArrayList<>();
    private final List<BannerInfo> banners = new ArrayList<>();
    /**
     * Null when the JSON has no idMappings object.
     */
    private IdMappings idMappings;

    public List<PopupWindowEvent> getPopupWindows() {
        return popupWindows;
    }

    public List<BannerInfo> getBanners() {
        return banners;
    }

    public IdMappings getIdMappings() {
        return idMappings;
    }

    /**
     * Reads "popupWindows", "banners" (arrays, each optional) and "idMappings" (optional object).
     * Returns null for a null object or an array entry that is not an object.
     */
    public static TouchEventConfig fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            TouchEventConfig config = new TouchEventConfig();
            JSONArray popupArray = object.optJSONArray("popupWindows");
            // The null check in the loop condition means a missing or non-array popupWindows key
            // skips the loop.
            for (int i = 0; popupArray != null && i < popupArray.length(); i++) {
                // getJSONObject throws JSONException for an entry that is not an object, and the
                // catch below then discards the whole config, including entries already added.
                PopupWindowEvent event = PopupWindowEvent.fromJson(popupArray.getJSONObject(i));
                if (event != null) {
                    config.popupWindows.add(event);
                }
            }
            JSONArray bannerArray = object.optJSONArray("banners");
            for (int i = 0; bannerArray != null && i < bannerArray.length(); i++) {
                BannerInfo banner = BannerInfo.fromJson(bannerArray.getJSONObject(i));
                if (banner != null) {
                    config.banners.add(banner);
                }
            }
            config.idMappings = IdMappings.fromJson(object.optJSONObject("idMappings"));
            return config;
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "TouchEventConfig{" +
                "popupWindows=" + popupWindows +
                ", banners=" + banners +
                ", idMappings=" + idMappings +
                '}';
    }
}
