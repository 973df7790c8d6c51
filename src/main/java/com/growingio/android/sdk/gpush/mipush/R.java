package com.growingio.android.sdk.gpush.mipush;

public final class R {
}
