/*
 * Decodes six HTML entities back into characters and returns "" for null.
 */
package com.prisavan.utils;

/**
 * Turns the escaped HTML the server sends (&lt;p&gt;...) back into markup for a WebView.
 */
public class HtmlUtil {

    public static String formatHtml(String html) {
        if (html == null) {
            return "";
        }
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<". Non-breaking spaces
        // become plain spaces.
        return html.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&");
    }
}
