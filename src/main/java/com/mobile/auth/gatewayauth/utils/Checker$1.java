/*
 * Wraps a token listener and two strings in a listener task whose run step, a(), is implemented in
 * a native library loaded when the class initializes.
 */
package com.mobile.auth.gatewayauth.utils;

import com.mobile.auth.gatewayauth.TokenResultListener;

final class Checker$1 extends TaskHelper.ListenerTask {
    // Read by the native implementation of a() through their field names
    final TokenResultListener val$a;
    final String val$b;
    final String val$c;
    static {
        // Loading in the static initializer binds the native a() before any instance exists; if
        // the library is absent, class initialization fails.
        System.loadLibrary("alicomphonenumberauthsdk-log-release_alijtca_plus");
    }

    /**
     * The first listener goes to the superclass, while the second is stored separately in val$a.
     */
    Checker$1(TokenResultListener listener, TokenResultListener capturedListener, String firstValue, String secondValue) {
        this.val$a = capturedListener;
        this.val$b = firstValue;
        this.val$c = secondValue;
        super(listener);
    }

    @Override
    protected native void a();
}
