// Stand-in for the GrowingIO core SDK's image loader callback.
package com.growingio.android.sdk.painter;

public interface Callback {
    void onSuccess();

    void onError(Throwable e);
}
