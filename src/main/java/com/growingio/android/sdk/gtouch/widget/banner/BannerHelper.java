/*
 * Loads the touch-event config and turns the banner that matches a key into a BannerData for a
 * callback. loadBannerData requests the config. On success, findBannerData picks the matching
 * banner and filterBannerItemData reduces each of its item groups to at most one item. A banner
 * missing from the config is reported to the callback as failure code 997 with a message. A failed
 * config request passes its status code through with an empty message.
 */
package com.growingio.android.sdk.gtouch.widget.banner;

import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.GTouchManager;
import com.growingio.android.sdk.gtouch.data.entity.BannerInfo;
import com.growingio.android.sdk.gtouch.data.entity.BannerItemInfo;
import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;
import com.growingio.android.sdk.gtouch.rule.BannerItemShowRuler;
import com.growingio.android.sdk.gtouch.widget.banner.listener.BannerDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * helper for banner
 */
public class BannerHelper {
    private static final String TAG = "BannerHelper";

    public static void loadBannerData(final String bannerKey, final BannerDataCallback callback) {
        // The callback runs on the main thread: getTouchEventConfig answers from its main-looper
        // handler, or from the config request's reply, which is delivered there.
        GTouchManager.getInstance().getTouchEventConfig(new DataCallback<TouchEventConfig>() {
            @Override
            public void onSuccess(TouchEventConfig resource, Map<String, List<String>> headers) {
                BannerData data = findBannerData(bannerKey, resource);
                if (data != null) {
                    callback.onSuccess(data);
                } else {
                    String msg = "Can not get banner data for key " + bannerKey;
                    Logger.e(TAG, msg);
                    callback.onLoadFailed(997, msg);
                }
            }

            @Override
            public void onFailed(int statCode) {
                callback.onLoadFailed(statCode, "");
            }
        });
    }

    /**
     * Returns null when no banner has the key, and loadBannerData turns that into a failure. When
     * several banners share a key, the first one in the config's order is used.
     */
    private static BannerData findBannerData(String bannerKey, TouchEventConfig config) {
        BannerInfo bannerInfo = null;
        for (BannerInfo item : config.getBanners()) {
            if (item.getKey().equals(bannerKey)) {
                bannerInfo = item;
                break;
            }
        }
        if (bannerInfo == null) {
            return null;
        }
        String name = bannerInfo.getName();
        List<BannerItemData> items = filterBannerItemData(bannerInfo);
        return new BannerData(name, bannerKey, items);
    }

    /**
     * Each item group can yield at most one item. Empty groups and groups for which the ruler
     * returns null are skipped. itemIndex counts only the items kept, so groups [A], [], [B] give
     * A index 0 and B index 1, not 2.
     */
    private static List<BannerItemData> filterBannerItemData(BannerInfo bannerInfo) {
        List<BannerItemData> bannerItemData = new ArrayList<>();
        int itemIndex = 0;
        for (int i = 0, size = bannerInfo.getBannerItems().size(); i < size; i++) {
            List<BannerItemInfo> bannerItemInfos = bannerInfo.getItemsAtIndex(i);
            if (bannerItemInfos.isEmpty()) {
                continue;
            }
            BannerItemInfo bannerItemInfo = new BannerItemShowRuler(bannerItemInfos).filterMessage(null);
            if (bannerItemInfo == null) {
                continue;
            }
            // The target URL comes from the chosen item's rule and the key from the enclosing
            // banner, so click handling and uploaded events carry the banner's key rather than the
            // item's.
            BannerItemData itemData = new BannerItemData(itemIndex,
                    bannerItemInfo.getName(),
                    bannerItemInfo.getContent(),
                    bannerItemInfo.getRule().getTarget(),
                    bannerInfo.getKey(),
                    bannerItemInfo.getId());
            itemIndex++;
            bannerItemData.add(itemData);
        }
        return bannerItemData;
    }
}
