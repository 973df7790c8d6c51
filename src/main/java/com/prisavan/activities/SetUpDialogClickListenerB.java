/*
 * Forwards clicks to SetUpActivity.setHdDefinition with the Dialog captured at construction.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class SetUpDialogClickListenerB implements View.OnClickListener {
    private final SetUpActivity activity;
    private final Dialog dialog;

    SetUpDialogClickListenerB(SetUpActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The click is recorded with VdsAgent first, so tracking does not depend on
        // setHdDefinition completing.
        VdsAgent.onClick(this, view);
        activity.setHdDefinition(dialog, view);
    }
}
