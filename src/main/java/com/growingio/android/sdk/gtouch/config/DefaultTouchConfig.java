package com.growingio.android.sdk.gtouch.config;

/**
 * The config in force until GrowingTouch.startWithConfig supplies one: the GTouchConfig defaults.
 */
public class DefaultTouchConfig extends GTouchConfig {
}
