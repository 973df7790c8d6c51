/*
 * Builds and shows a centered, full-width, untitled dialog that prompts a trial user to log in,
 * and wires its two buttons to DismissClickListener and TryLoginClickListener. Those listeners
 * call back into the two static helpers here. One only dismisses the dialog; the other updates
 * shared preferences, starts the login screen and then dismisses.
 */
package com.prisavan.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prisavan.R;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class TryLoginDialog {

    public static void show(final Context context) {
        Dialog dialog = new Dialog(context);
        LayoutInflater from = LayoutInflater.from(context);
        // Inflated with no parent, so the view is attached only later by setContentView.
        View view = from.inflate(R.layout.act_trylogin_dialog, null);
        {
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            // requestWindowFeature has to run before setContentView below, because Android throws
            // once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Full width with wrap-content height, combined with the transparent, padding-free
            // decor view above, lets the layout span the screen edge to edge.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            view.findViewById(R.id.sevaluate_leave).setOnClickListener(new DismissClickListener(dialog));
            view.findViewById(R.id.evaluate_evaluate).setOnClickListener(new TryLoginClickListener(context, dialog));
        }
        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    static final void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    static final void onTryLoginClicked(Context context, Dialog dialog, View view) {
        // Clears isTryLogin before the login screen starts; isOpenApp and login_state are written
        // afterwards, each through its own editor and apply.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("isTryLogin", false).apply();

        Intent toLogin = new Intent(context, ChooseLoginModeActivity.class);
        toLogin.putExtra("isTryUser", true);
        context.startActivity(toLogin);

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("isOpenApp", true).apply();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("login_state", false).apply();

        dialog.dismiss();

    }

}
