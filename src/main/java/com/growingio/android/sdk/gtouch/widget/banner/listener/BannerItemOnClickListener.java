/*
 * Declares the callback for a tap on one banner item, which receives the tapped view, that item's
 * data and its target URL.
 */
package com.growingio.android.sdk.gtouch.widget.banner.listener;

import android.view.View;

import com.growingio.android.sdk.gtouch.widget.banner.BannerItemData;

public interface BannerItemOnClickListener {
    void onClick(View view, BannerItemData bannerItemData, String targetUrl);
}
