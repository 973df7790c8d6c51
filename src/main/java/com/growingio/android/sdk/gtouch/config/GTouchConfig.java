/*
 * Holds the settings handed to GrowingTouch.startWithConfig: event-popup listener, popup display
 * timeout, popup, debug, exception-upload and push switches, and two host strings. Every setter
 * returns this so calls can chain. The constructor fills defaults: default listener, 5000 ms
 * timeout, popup and debug off, upload and push on, both hosts null. clone rebuilds a copy through
 * those same setters, so their checks apply to the copy as well.
 */
package com.growingio.android.sdk.gtouch.config;

import android.support.annotation.NonNull;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.listener.EventPopupListener;

/**
 * 使用{@link DefaultEventPopupListener}来响应GTouch内部EventPopup的debug显示事件
 */
public class GTouchConfig implements Cloneable {

    private static final String TAG = "GTouchConfig";
    /**
     * In milliseconds, inside the 1 to 100,000 ms range that setEventPopupShowTimeout enforces.
     */
    private static final long DEFAULT_EVENT_POPUP_TIMEOUT = 5000;

    /**
     * Never null: the constructor sets a default and setEventPopupListener ignores null.
     */
    private EventPopupListener mEventPopupListener;

    private long mEventPopupShowTimeout;

    private boolean mEventPopupEnable;

    private boolean mDebugEnable;

    private boolean mUploadExceptionEnable;

    /**
     * Null by default; the host setters neither validate nor default their input, so null or empty
     * values reach readers unchanged.
     */
    private String mMessageHost;

    private String mTrackHost;

    private boolean mPushEnable;

    public GTouchConfig() {
        mEventPopupListener = new DefaultEventPopupListener();
        mEventPopupShowTimeout = DEFAULT_EVENT_POPUP_TIMEOUT;
        mEventPopupEnable = false;
        mDebugEnable = false;
        mUploadExceptionEnable = true;
        mMessageHost = null;
        mTrackHost = null;
        mPushEnable = true;
    }

    /**
     * 注册EventPopupListener，用来监听debug状态下事件弹窗的动作，可以重写此Listener中的方法来对debug状态进行反馈，默认使用{@link
     * DefaultEventPopupListener}来响应；传入null时保持原Listener不变
     *
     * @param eventPopupListener debug状态下事件弹窗的反馈Listener
     * @return {@link GTouchConfig}
     */
    public GTouchConfig setEventPopupListener(EventPopupListener eventPopupListener) {
        if (eventPopupListener != null) {
            mEventPopupListener = eventPopupListener;
        }
        return this;
    }

    /**
     * 事件推送弹窗的显示时长，最小是1，最大是100,000(ms)
     *
     * @param showTimeout 弹窗显示时长
     * @return {@code GTouchConfig}
     */
    public GTouchConfig setEventPopupShowTimeout(long showTimeout) {
        // Out-of-range values are logged and ignored, leaving the previous timeout; on a new
        // config 0 or 200000 keeps 5000, while 100000 itself is accepted.
        if (showTimeout <= 0) {
            Logger.d(TAG, "EventPopupShowTimeout can't less than or equal to 0");
            return this;
        }
        if (showTimeout > 100_000) {
            Logger.d(TAG, "EventPopupShowTimeout can't greater than 100,000ms");
            return this;
        }
        this.mEventPopupShowTimeout = showTimeout;
        return this;
    }

    public EventPopupListener getEventPopupListener() {
        return mEventPopupListener;
    }

    public long getEventPopupShowTimeout() {
        return mEventPopupShowTimeout;
    }

    public boolean isEventPopupEnable() {
        return mEventPopupEnable;
    }

    public GTouchConfig setEventPopupEnable(boolean eventPopupEnable) {
        mEventPopupEnable = eventPopupEnable;
        return this;
    }

    public boolean isDebugEnable() {
        return mDebugEnable;
    }

    public GTouchConfig setDebugEnable(boolean debugEnable) {
        mDebugEnable = debugEnable;
        return this;
    }

    public boolean isUploadExceptionEnable() {
        return mUploadExceptionEnable;
    }

    /**
     * 是否允许上传EventPopup debug过程中的错误信息
     *
     * @param enable enable是否允许
     * @return {@link GTouchConfig}
     */
    public GTouchConfig setUploadExceptionEnable(boolean enable) {
        mUploadExceptionEnable = enable;
        return this;
    }

    public String getMessageHost() {
        return mMessageHost;
    }

    public GTouchConfig setMessageHost(String messageHost) {
        mMessageHost = messageHost;
        return this;
    }

    public String getTrackHost() {
        return mTrackHost;
    }

    public GTouchConfig setTrackHost(String trackHost) {
        mTrackHost = trackHost;
        return this;
    }

    public boolean isPushEnable() {
        return mPushEnable;
    }

    public GTouchConfig setPushEnable(boolean pushEnable) {
        mPushEnable = pushEnable;
        return this;
    }

    @Override
    public GTouchConfig clone() {
        // Because the source listener is never null, the copy ends up sharing the original's
        // listener object instead of its own default. The timeout was already validated when
        // stored, so it copies exactly.
        return new GTouchConfig().setEventPopupShowTimeout(mEventPopupShowTimeout)
                .setEventPopupEnable(mEventPopupEnable).setDebugEnable(mDebugEnable).setMessageHost(mMessageHost)
                .setTrackHost(mTrackHost).setPushEnable(mPushEnable).setUploadExceptionEnable(mUploadExceptionEnable)
                .setEventPopupListener(mEventPopupListener);
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out the listener; the hosts are wrapped in single quotes, so an unset host prints
        // as 'null'.
        return "GTouchConfig {" + "mEventPopupShowTimeout = " + mEventPopupShowTimeout + ", mEventPopupEnable = "
                + mEventPopupEnable + ", mDebugEnable = " + mDebugEnable + ", mUploadExceptionEnable = "
                + mUploadExceptionEnable + ", mMessageHost = \'" + mMessageHost + '\'' + ", mTrackHost = \'"
                + mTrackHost + '\'' + ", mPushEnable = " + mPushEnable + '}';
    }
}
