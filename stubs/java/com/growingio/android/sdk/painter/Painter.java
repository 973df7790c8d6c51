// Stand-in for the GrowingIO core SDK's image loader: load(url) gives a request that puts the image
// into an ImageView.
package com.growingio.android.sdk.painter;

import android.content.Context;

public class Painter {
    private static volatile Painter sInstance;

    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new Painter();
        }
    }

    public static Painter get() {
        return sInstance;
    }

    public RequestCreator load(String url) {
        return new RequestCreator(url);
    }
}
