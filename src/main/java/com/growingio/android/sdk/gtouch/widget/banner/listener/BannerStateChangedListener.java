/*
 * Declares the listener for a GTouchBanner's load results, its item clicks and taps on its error
 * image. Every callback receives the banner, so one listener can tell several banners apart.
 */
package com.growingio.android.sdk.gtouch.widget.banner.listener;

import com.growingio.android.sdk.gtouch.widget.banner.GTouchBanner;

public interface BannerStateChangedListener {
    void onLoadDataSuccess(GTouchBanner banner);

    void onLoadDataFailed(GTouchBanner banner, int errorCode, String message);

    /**
     * @return true when the app handles the click; false lets the banner open path
     */
    boolean onItemClick(GTouchBanner banner, int index, String path);

    void onErrorImageClick(GTouchBanner banner);
}
