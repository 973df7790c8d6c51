// Stand-in for Bugly's Beta: the upgrade-dialog settings an app fills in before Bugly.init.
package com.tencent.bugly.beta;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Beta {
    public static int largeIconId;
    public static int smallIconId;
    public static int defaultBannerId;
    public static int upgradeDialogLayoutId;
    public static boolean showInterruptedStrategy;
    /** Activities on which an upgrade dialog may show. */
    public static List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<>();
}
