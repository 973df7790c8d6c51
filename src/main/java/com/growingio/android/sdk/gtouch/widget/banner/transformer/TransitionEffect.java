/*
 * Names the two transition effects a banner can use: DEFAULT and ALPHA.
 */
package com.growingio.android.sdk.gtouch.widget.banner.transformer;

public enum TransitionEffect {
    DEFAULT,
    ALPHA
}
