// Stand-in for the GrowingIO core SDK: posted on the event bus when an activity is opened by a
// "growing.*" URL.
package com.growingio.android.sdk.base.event;

import android.net.Uri;

public class ValidUrlEvent {
    public final Uri data;

    public ValidUrlEvent(Uri data) {
        this.data = data;
    }
}
