package com.prisavan.activities;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Closes the definition dialog through the static dismissDialog, so only the dialog is held. The
 * click is recorded by VdsAgent first.
 */
final class SetUpDialogStaticClickListener implements View.OnClickListener {
    private final Dialog dialog;

    SetUpDialogStaticClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        SetUpActivity.dismissDialog(dialog, view);
    }
}
