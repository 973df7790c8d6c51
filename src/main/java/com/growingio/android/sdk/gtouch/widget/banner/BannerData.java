/*
 * Holds one banner's name, key and display-ready items. It is built only through the
 * package-private constructor, by same-package code such as BannerHelper. The item list is stored
 * and returned as given, without copying.
 */
package com.growingio.android.sdk.gtouch.widget.banner;

import java.io.Serializable;
import java.util.List;

/**
 * Banner bindata
 */
public class BannerData implements Serializable {
    private final String mName;
    private final String mBannerKey;
    private final List<BannerItemData> mItems;

    BannerData(String name, String bannerKey, List<BannerItemData> items) {
        mName = name;
        mBannerKey = bannerKey;
        mItems = items;
    }

    public String getName() {
        return mName;
    }

    public String getBannerKey() {
        return mBannerKey;
    }

    public List<BannerItemData> getItems() {
        return mItems;
    }
}
