/*
 * Forwards clicks to SetUpActivity.dismissDialog with the Dialog captured at construction.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class SetUpDialogClickListenerA implements View.OnClickListener {
    private final SetUpActivity activity;
    private final Dialog dialog;

    SetUpDialogClickListenerA(SetUpActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The click is recorded with VdsAgent first, so it is tracked even if the dismiss call
        // fails.
        VdsAgent.onClick(this, view);
        activity.dismissDialog(dialog, view);
    }
}
