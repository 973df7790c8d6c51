/*
 * Uses the BaseShowRuler selection for banner items. The only stage changed here is the clue
 * filter, which keeps the items that have a rule.
 */
package com.growingio.android.sdk.gtouch.rule;

import com.growingio.android.sdk.gtouch.data.entity.BannerItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one item of a banner slot. The condition is unused (callers pass null).
 */
public class BannerItemShowRuler extends BaseShowRuler<BannerItemInfo, Object> {

    public BannerItemShowRuler(List<BannerItemInfo> bannerItems) {
        // Seeds the base class's message pool with the given items when the ruler is built.
        updateTouchMessagesPool(bannerItems);
    }

    /**
     * An item whose rule failed to parse has none, and the later stages need one, so it is dropped
     * here.
     */
    @Override
    protected List<BannerItemInfo> filterMessagesByClue(Object condition, List<BannerItemInfo> messageList) {
        // A new list is returned, so the input keeps all its items; their order is kept.
        List<BannerItemInfo> result = new ArrayList<>();
        for (BannerItemInfo item : messageList) {
            if (item.getRule() != null) {
                result.add(item);
            }
        }
        return result;
    }
}
