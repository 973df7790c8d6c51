/*
 * Implemented by EventPopupDialog: closeSelf dismisses the popup and openUrl handles a click.
 */
package com.growingio.android.sdk.gtouch.listener;

/**
 * Page requests made through growing.internal:// links.
 */
public interface JsEventCallback {
    void closeSelf();

    void openUrl(String url);
}
