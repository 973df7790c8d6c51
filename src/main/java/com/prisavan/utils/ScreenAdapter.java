/*
 * Rescales display metrics so the screen width measures 375 dp. Each call rewrites density,
 * scaledDensity and densityDpi on both the application's and the activity's DisplayMetrics. The
 * original scaledDensity-to-density ratio is kept, so the font scale carries over.
 */
package com.prisavan.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * 屏幕适配：按375dp的设计宽度动态修改density
 */
public class ScreenAdapter {

    private static float baseDensity;
    private static float baseScaledDensity;

    public static void adaptScreen(Activity activity, Application application) {
        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        // Zero means nothing is captured yet, so the originals are read and the callback
        // registered only on the first call.
        if (baseDensity == 0) {
            baseDensity = displayMetrics.density;
            baseScaledDensity = displayMetrics.scaledDensity;

            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // Refreshes the saved scaled density after a font-scale change, so the
                        // next adaptScreen call uses the new ratio.
                        baseScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                        Log.e("tag", "sNoncompatScaleDensity:" + baseScaledDensity);
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }

        //根据字体的缩放比行动态计算字体的缩放比，让缩放后的字体大小不受系统字体缩放的影响
        float targetDensity = displayMetrics.widthPixels / 375F;
        // For example, a width of 1080 px gives 2.88. With an original density of 3 and a
        // scaledDensity of 3.3 this gives 3.168, and densityDpi truncates 460.8 to 460.
        float targetScaledDensity = targetDensity * (baseScaledDensity / baseDensity);
        int targetDensityDpi = (int) (targetDensity * 160);

        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetScaledDensity;
        displayMetrics.densityDpi = targetDensityDpi;

        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }
}
