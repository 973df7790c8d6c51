/*
 * Declares the two outcomes of loading banner data: the loaded BannerData, or an error code with a
 * message.
 */
package com.growingio.android.sdk.gtouch.widget.banner.listener;

import com.growingio.android.sdk.gtouch.widget.banner.BannerData;

public interface BannerDataCallback {
    void onSuccess(BannerData bannerData);

    void onLoadFailed(int errorCode, String errorMessage);
}
