/*
 * The three extra hooks do nothing here, so a subclass overrides only what it needs;
 * EventPopupDialog overrides the success and failure hooks.
 */
package com.growingio.android.sdk.gtouch.listener;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client wrapped by BaseWebView: it serves requests, may override URL loading, and hears when a
 * load starts, succeeds or fails.
 */
public class WrapWebViewClient extends WebViewClient {

    public void onPageStarted(WebView view, String url) {
    }

    public void onLoadSuccess(WebView view, String url) {
    }

    public void onLoadFailed(WebView view, int errorCode, String description, String failingUrl) {
    }
}
