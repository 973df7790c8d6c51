/*
 * Converts between dp and px with the display density, and builds a two-state text colour list.
 */
package com.prisavan.utils;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * dp/px conversions and text colour states.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest for positive values. For example, 3 dp
        // at density 1.5 gives 4.5 + 0.5, which is 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float pxValue) {
        // For example, 46 px at density 3 is 15.33 + 0.5, which becomes 15 dp.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // Text colour that turns pressedColor while pressed.
    public static ColorStateList createTextColors(int color, int pressedColor) {
        // States are matched in order. The empty set matches every state, so it must come after
        // the pressed state.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[0]},
                new int[]{pressedColor, color});
    }
}
