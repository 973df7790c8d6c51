/*
 * Keeps at most one idle TouchWebView for reuse, shared through a lazily created singleton.
 * getWebView hands out the pooled view or builds a new one on the app context, returning null and
 * flagging an init error if construction throws. recycleWebView detaches the view from its parent
 * and clears it, then either pools it or, when the pool is full, stops and destroys it. Both
 * methods synchronize on the pool.
 */
package com.growingio.android.sdk.gtouch.widget.webview;

import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.GTouchManager;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView缓存池: 回收时从父view中移除,池未满则保留复用,否则销毁该WebView.
 */

public class WebViewPool {
    private static final String TAG = "WebViewPool";
    private static final int MAX_SIZE = 1;
    private final List<TouchWebView> mAvailable = new ArrayList<>();

    private WebViewPool() {
    }

    public static WebViewPool getInstance() {
        return SingleInstance.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class SingleInstance {
        private static final WebViewPool INSTANCE = new WebViewPool();
    }


    @Nullable
    public synchronized TouchWebView getWebView() {
        TouchWebView webView = null;
        if (!mAvailable.isEmpty()) {
            webView = mAvailable.remove(0);
        } else {
            try {
                webView = new TouchWebView(GTouchManager.getInstance().getAppContext());
            } catch (Exception e) {
                Logger.e(TAG, e);
                GTouchManager.getInstance().setInitError(true);
            }
        }

        return webView;
    }

    public synchronized void recycleWebView(TouchWebView webView) {
        if (webView == null) return;

        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.clearView();

        if (mAvailable.size() < MAX_SIZE) {
            mAvailable.add(webView);
        } else {
            // Avoids destroying the view the pool already holds when that same view is recycled
            // again.
            if (!mAvailable.contains(webView)) {
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
            }
        }
    }

}
