/*
 * Sets the status-bar background colour and the icon shade. Each step checks the Android version
 * first and does nothing on versions that lack the call.
 */
package com.prisavan.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Status-bar helpers for activities.
 */
public class ActivityUtils {

    // Status bar colour used when dark icons can't be set.
    private static final int DEFAULT_STATUS_BAR_COLOR = 0x55000000;

    public static void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor exists from Android 5.0 on. Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A translucent status bar ignores the colour, and the window must draw the system bar
            // backgrounds for setStatusBarColor to take effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Dark status-bar icons (for light backgrounds) when dark is true, light icons otherwise.
     * Returns false where the system can't switch them (before Android 6.0).
     */
    public static boolean setStatusBarLightMode(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        // Starts from the current flags, so other system UI flags survive the change.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Clears only the light-status-bar bit, which brings back light icons.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return true;
    }

    public static void applyStatusBar(Activity activity) {
        // Sets only the background colour. The icon shade is left as it was.
        setStatusBarColor(activity, DEFAULT_STATUS_BAR_COLOR);
    }
}
