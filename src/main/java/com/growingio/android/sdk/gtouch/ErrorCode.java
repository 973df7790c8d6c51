/*
 * Holds numeric failure codes counting down from 999, and description strings; each code has a
 * DES_ constant of matching suffix, though nothing in this class links the two.
 */
package com.growingio.android.sdk.gtouch;

public class ErrorCode {
    public static final int CODE_ACTIVITY_DESTROYED = 999;
    public static final int CODE_HTML_NULL = 998;
    public static final int CODE_BANNER_KEY_ERROR = 997;
    public static final int CODE_BANNER_ITEM_NULL = 996;
    public static final int CODE_HTML_LOAD_ERROR = 995;

    public static final String DES_HTML_NULL = "Html is NULL";
    /**
     * Ends with a space so the banner key can be appended directly after it.
     */
    public static final String DES_BANNER_KEY_ERROR = "Can not get banner data for key ";
    public static final String DES_BANNER_ITEM_NULL = "There are no banner item";
    public static final String DES_HTML_LOAD_ERROR = "Html load ERROR";
    public static final String DES_ACTIVITY_DESTROYED = "Current activity is destroyed";
}
