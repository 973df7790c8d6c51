/*
 * Forwards a click to ChooseLoginModeActivity.onAgreeClick with the dialog and the position fixed
 * when the listener was built, after first reporting the click to VdsAgent.
 */
package com.prisavan.loginandregister;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class DialogIndexClickListener implements View.OnClickListener {
    private final ChooseLoginModeActivity activity;
    private final Dialog dialog;
    /**
     * Set once in the constructor, so each instance always reports the same position.
     */
    private final int position;
    DialogIndexClickListener(ChooseLoginModeActivity activity, Dialog dialog, int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        activity.onAgreeClick(dialog,position,v);
    }
}
