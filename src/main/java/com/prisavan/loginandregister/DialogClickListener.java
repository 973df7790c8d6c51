/*
 * Forwards a click on a dialog view to the owning ChooseLoginModeActivity's onDisagreeClick,
 * passing along the dialog it was built with, after first reporting the click to VdsAgent.
 */
package com.prisavan.loginandregister;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class DialogClickListener implements View.OnClickListener {
    private final ChooseLoginModeActivity activity;
    private final Dialog dialog;
    DialogClickListener(ChooseLoginModeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.onDisagreeClick(dialog,v);
    }
}
