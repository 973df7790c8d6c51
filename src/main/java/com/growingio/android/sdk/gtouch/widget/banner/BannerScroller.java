/*
 * Scroller whose two startScroll overloads both pass the fixed duration given at construction to
 * the superclass, so any duration a caller supplies is ignored. For example, a call asking for 250
 * ms still scrolls for mDuration.
 */
package com.growingio.android.sdk.gtouch.widget.banner;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that always uses a fixed scroll duration.
 */
class BannerScroller extends Scroller {
    private final int mDuration;

    BannerScroller(Context context, int duration) {
        super(context);
        this.mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
