/*
 * Differs from BaseWebView only in clearing its background colour in its sole constructor, which
 * takes just a Context.
 */
package com.growingio.android.sdk.gtouch.widget.webview;

import android.content.Context;
import android.graphics.Color;

/**
 * The WebView event popups are shown in; transparent, so the page draws its own backdrop.
 */
public class TouchWebView extends BaseWebView {

    public TouchWebView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
