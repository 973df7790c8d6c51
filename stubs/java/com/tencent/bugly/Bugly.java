// Stand-in for Tencent Bugly: crash reporting and upgrade checks; nothing is reported or checked here.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static void init(Context context, String appId, boolean debug) {
    }
}
