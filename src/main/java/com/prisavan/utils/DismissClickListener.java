/*
 * Click listener that reports each click to VdsAgent, then has TryLoginDialog.dismissDialog close
 * the dialog given at construction. The tapped view is forwarded, but dismissDialog does not use
 * it.
 */
package com.prisavan.utils;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class DismissClickListener implements View.OnClickListener {
    private final Dialog dialog;

    DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        TryLoginDialog.dismissDialog(dialog, view);
    }
}
