/*
 * Shows and hides the soft keyboard through the system InputMethodManager, and reports whether a
 * view is the active input target. showKeyboard and hideKeyboard store the manager in a shared
 * static field that each call overwrites. isInputMethodActive looks the manager up into its own
 * local variable instead.
 */
package com.prisavan.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class KeyboardUtils {


    /**
     * 强制显示软键盘
     */
    public static void showKeyboard(Context context, View view) {
        inputMethodManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, for example by
        // hideKeyboard.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    private static InputMethodManager inputMethodManager;
    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Context context) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity mContext = (Activity) context;
        View view = mContext.getWindow().peekDecorView();
        // With no decor view yet, or one not attached to a window, there is no token to hide from,
        // so the call does nothing.
        if (view != null && view.getWindowToken() != null) {
            inputMethodManager = (InputMethodManager) context.getSystemService(mContext
                    .INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 软键盘是否打开
     */
    public static boolean isInputMethodActive(final Context paramContext, final View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) paramContext.
                getSystemService(paramContext.INPUT_METHOD_SERVICE);
        boolean isOpen = inputMethodManager.isActive(view);
        List<InputMethodInfo> inputMethodInfos = inputMethodManager.getEnabledInputMethodList();
        int size = inputMethodInfos.size();
        // Both the match inside the loop and the fall-through return isOpen, so the result is
        // always what isActive(view) reported.
        for (int i = 0; i < size; i++) {
            InputMethodInfo inputMethodInfo = inputMethodInfos.get(i);
            if (inputMethodInfo.getId().equals(Settings.Secure.getString(paramContext
                    .getContentResolver(), "default_input_method"))) {
                return isOpen;
            }
        }
        return isOpen;
    }
}
