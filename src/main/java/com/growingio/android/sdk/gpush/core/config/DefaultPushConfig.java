package com.growingio.android.sdk.gpush.core.config;

/**
 * The config used when none is given: no hosts set, so UrlConfig's defaults apply.
 */
public class DefaultPushConfig extends GPushConfig {
}
