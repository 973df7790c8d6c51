/*
 * Holds one banner item's display data and wires its click views to analytics.
 * bindItemDataToClickView sets a click listener that forwards this item and its target URL to the
 * caller's listener and then uploads a click event. On this instance's first bind it also uploads
 * an exposure event. Both events use the variables from buildEventVariable: type "banner", title,
 * id, index and key.
 */
package com.growingio.android.sdk.gtouch.widget.banner;

import android.view.View;

import com.growingio.android.sdk.gpush.core.event.CustomEvent;
import com.growingio.android.sdk.gpush.core.event.EventUploader;
import com.growingio.android.sdk.gtouch.widget.banner.listener.BannerItemOnClickListener;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Banner item bindata
 */
public class BannerItemData implements Serializable {
    private final int mIndex;
    private final String mTitle;
    private final String mImageUrl;
    private final String mTargetUrl;
    private final String mKey;
    private final int mId;
    /**
     * Set at the end of every bind, so only the first bind of this object uploads an exposure
     * event and later binds upload none.
     */
    private boolean mIsFirstBind = false;

    /**
     * Parameters map to fields under other names: mAddition becomes the title and mResourceContent
     * becomes the image URL.
     */
    BannerItemData(int index, String mAddition, String mResourceContent, String mTargetUrl, String mKey, int mId) {
        this.mIndex = index;
        this.mTitle = mAddition;
        this.mImageUrl = mResourceContent;
        this.mTargetUrl = mTargetUrl;
        this.mKey = mKey;
        this.mId = mId;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void bindItemDataToClickView(final View clickView, final BannerItemOnClickListener listener) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener a click does nothing at all, and no click event is
                // uploaded.
                if (listener != null) {
                    listener.onClick(clickView, BannerItemData.this, mTargetUrl);
                    //banner 点击上报
                    EventUploader.uploadEventImmediately(
                            new CustomEvent.EventBuilder().setEventName("in_app_message_cmp_click")
                                    .setEventVariable(buildEventVariable())
                                    .build());
                }
            }
        });
        // banner 曝光上报，首次bind上报
        if (!mIsFirstBind) {
            EventUploader.uploadEventImmediately(
                    new CustomEvent.EventBuilder().setEventName("in_app_message_imp")
                            .setEventVariable(buildEventVariable())
                            .build());
        }
        mIsFirstBind = true;
    }

    /**
     * Each view gets its own click listener, but only the first view's bind uploads the exposure
     * event, because the flag is set by then.
     */
    public void bindItemDataToClickViews(final List<View> clickViews, final BannerItemOnClickListener listener) {
        for (View clickView : clickViews) {
            bindItemDataToClickView(clickView, listener);
        }
    }

    private JSONObject buildEventVariable() {
        return EventUploader.ResourcesEventVariableBuilder.anResourcesEventVariable()
                .withType("banner")
                .withName(mTitle)
                .withId(mId)
                .withIndex(mIndex)
                .withKey(mKey)
                .build();
    }
}
