/*
 * Sets up a WebView for SDK pages, with JavaScript and DOM storage on, a JavaScript bridge object
 * added, and one WebViewClient that handles every callback before handing it to an optional
 * WrapWebViewClient. loadUrl resets two volatile flags, mIsError and mIsFinished. The error
 * callbacks and request interception set mIsError, and the first onPageFinished after a load
 * injects the window.gio script and reports success only if no error was recorded. Navigations to
 * the growing.internal scheme become JsEventCallback calls (close, open url) or are swallowed, so
 * they never load. The two setters must run before loadUrl for the start notice and load results
 * to reach their targets.
 */
package com.growingio.android.sdk.gtouch.widget.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.listener.JsEventCallback;
import com.growingio.android.sdk.gtouch.listener.WrapWebViewClient;

class BaseWebView extends WebView {
    private static final String TAG = "BaseWebView";

    /**
     * Prefix shared by every SDK protocol url; dispatchJsEvent consumes any url starting with it,
     * so such a url is never loaded as a page.
     */
    private static final String SCHEME = "growing.internal";

    /**
     * Exact urls the page navigates to for SDK actions; OPEN_URL is a prefix whose remainder is
     * the target address.
     */
    private static final String CLOSE = "growing.internal://close-web-view";
    private static final String ERROR = "growing.internal://gtouch-error";
    private static final String OPEN_URL = "growing.internal://open-url?url=";

    /**
     * Matched case-insensitively; requests for it get an empty local response, and their load
     * errors are ignored.
     */
    private static final String FAVICON_ICO = "/favicon.ico";
    private WrapWebViewClient mWrapWebViewClient;

    // 加载地址/源码是否出错
    private volatile boolean mIsError = false;

    /**
     * Set by the first onPageFinished after loadUrl, so script injection and the success report
     * run once per load even when onPageFinished fires more than once.
     */
    private volatile boolean mIsFinished = false;

    /**
     * Receives close and open-url requests from dispatchJsEvent; while it is null, SDK urls are
     * not intercepted and fall through to the wrap client.
     */
    private JsEventCallback mJsEventCallback;


    public BaseWebView(Context context) {
        super(context);
        init();
    }

    @Override
    public void loadUrl(String url) {
        // Both flags are reset before loading so a previous page's result does not carry over;
        // this is the only place they return to false, so navigation started from inside the page
        // keeps the earlier state.
        mIsFinished = false;
        mIsError = false;
        if (mWrapWebViewClient != null) {
            // The wrap client hears of the start here, synchronously, because the installed
            // WebViewClient does not override onPageStarted.
            mWrapWebViewClient.onPageStarted(this, url);
        }
        try {
            super.loadUrl(url);
        } catch (NullPointerException e) {
            // some devices throw NPE in loadUrl (like BBK H9)
            mIsError = true;
            if (mWrapWebViewClient != null) {
                // Code -1 lets the wrap client see the failure even though no WebViewClient error
                // callback will fire for it.
                mWrapWebViewClient.onLoadFailed(this, -1, "NPE in loadUrl(like BBK H9)", url);
            }
        }
    }

    private void init() {
        WebSettings webSettings = getSettings();
        webSettings.setDomStorageEnabled(true);
        // JavaScript must be on for the injected window.gio script and the bridge object to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);

        // The injected script calls the bridge as GTouchSdk.gio, so getJsObjectName must return
        // that same name for calls to arrive.
        addJavascriptInterface(new InjectedJsObject(), InjectedJsObject.getJsObjectName());
        // Every WebView callback goes through this client; the wrap client is never installed on
        // the WebView itself, only called from here.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // SDK protocol urls are checked first so the wrap client never sees them; default
                // handling decides only when neither claims the url.
                return dispatchJsEvent(url)
                        || (mWrapWebViewClient != null && mWrapWebViewClient.shouldOverrideUrlLoading(view, url))
                        || super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same chain as the string overload, for API 21 and up where the url comes from
                // the request object.
                String url = request.getUrl().toString();
                return dispatchJsEvent(url)
                        || (mWrapWebViewClient != null && mWrapWebViewClient.shouldOverrideUrlLoading(view, url))
                        || super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.e(TAG, "onReceivedError: errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);

                // A failed favicon fetch is ignored so a missing icon does not mark the page as
                // failed.
                if (!isFaviconIco(failingUrl)) {
                    mIsError = true;
                    if (mWrapWebViewClient != null) {
                        mWrapWebViewClient.onLoadFailed(view, errorCode, description, failingUrl);
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.e(TAG, "onReceivedError: errorCode = " + error.getErrorCode() + ", description = " + error.getDescription()
                        + ", failingUrl = " + request.getUrl().toString());
                super.onReceivedError(view, request, error);

                // Only main-frame failures count here; a broken subresource such as an image or
                // iframe does not fail the page.
                if (!isFaviconIco(request.getUrl().toString()) && request.isForMainFrame()) {
                    mIsError = true;
                    if (mWrapWebViewClient != null) {
                        mWrapWebViewClient.onLoadFailed(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                    }
                }
            }


            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse response;
                String url = request.getUrl().toString();
                // Favicon requests are answered locally with an empty image/png response, so no
                // network request is made for them.
                if (isFaviconIco(url)) {
                    try {
                        Logger.e(TAG, "should not load favicon.ico");
                        return new WebResourceResponse("image/png", null, null);
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }
                } else if (mWrapWebViewClient != null) {
                    // The wrap client decides first; any non-null response it returns is served to
                    // the WebView as is.
                    response = mWrapWebViewClient.shouldInterceptRequest(view, request);
                    if (response != null) {
                        return response;
                    }

                    mIsError = true;
                    mWrapWebViewClient.onLoadFailed(view, 995, "Html load ERROR", url);
                    return null;
                } else {
                    // Without a wrap client the WebView loads the resource itself.
                    return super.shouldInterceptRequest(view, request);
                }
                return null;
            }

            // Pre-Lollipop variant with the same rules as the request-based overload above.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response;
                if (isFaviconIco(url)) {
                    try {
                        Logger.e(TAG, "should not load favicon.ico");
                        return new WebResourceResponse("image/png", null, null);
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }
                } else if (mWrapWebViewClient != null) {
                    response = mWrapWebViewClient.shouldInterceptRequest(view, url);
                    if (response != null) {
                        return response;
                    }

                    mIsError = true;
                    mWrapWebViewClient.onLoadFailed(view, 995, "Html load ERROR", url);
                    return null;
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
                return null;
            }


            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Only the first finish after loadUrl acts; later calls only reach super.
                if (!mIsFinished) {
                    mIsFinished = true;
                    // Injection comes before the success callback, so window.gio exists by the
                    // time the wrap client hears of success.
                    injectedGioFun();
                    if (!mIsError && mWrapWebViewClient != null) {
                        mWrapWebViewClient.onLoadSuccess(view, url);
                    }
                }

                super.onPageFinished(view, url);
            }
        });
    }

    private boolean isFaviconIco(String url) {
        return url.toLowerCase().endsWith(FAVICON_ICO);
    }

    private void injectedGioFun() {
        // evaluateJavascript exists from API 19; below that, or if it throws, the script runs by
        // loading it as a javascript: url.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                evaluateJavascript(InjectedJsObject.injectedJsFun(), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            } catch (Exception e) {
                // Calling super.loadUrl skips this class's loadUrl, which would reset both flags
                // and send another onPageStarted.
                super.loadUrl(InjectedJsObject.injectedJsFun());
            }
        } else {
            super.loadUrl(InjectedJsObject.injectedJsFun());
        }
    }

    private boolean dispatchJsEvent(String url) {
        // Returning false leaves the url to the wrap client and then default handling.
        if (mJsEventCallback == null || TextUtils.isEmpty(url)) return false;


        // Exact match only; a close url with extra text falls through to the SCHEME check and is
        // swallowed without closing.
        if (CLOSE.equals(url)) {      // 关闭当前webview
            mJsEventCallback.closeSelf();
            return true;
        }

        if (ERROR.equals(url)) {  // do nothing
            return true;
        }

        if (url.startsWith(OPEN_URL)) {   // growing.internal://open-url?url=xxx
            String openUrl = getOpenUrl(url);
            mJsEventCallback.openUrl(openUrl);
            return true;
        }

        if (url.startsWith(SCHEME)) {
            return true; // 避免用户的webview拦截SDK的交互协议(格式为growing.internal),不作跳转
        }
        return false;
    }

    private String getOpenUrl(String url) {
        // Takes everything after the fixed prefix; with nothing after it the result is an empty
        // string.
        return url.substring(OPEN_URL.length());
    }

    public void setJsEventCallback(JsEventCallback jsEventCallback) {
        mJsEventCallback = jsEventCallback;
    }

    /**
     * Must be set before loadUrl so onPageStarted, interception and load results reach it.
     */
    public void setWrapWebViewClient(WrapWebViewClient wrapWebViewClient) {
        mWrapWebViewClient = wrapWebViewClient;
    }
}
