/*
 * Routes clicks to the static SelectServicesActivity.dismissDialog, so only the CustomDialog is
 * held and no activity reference.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.advert.CustomDialog;

final class SelectServicesItemStaticClickListener implements View.OnClickListener {
    private final CustomDialog item;

    SelectServicesItemStaticClickListener(CustomDialog item) {
        this.item = item;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The click is recorded with VdsAgent before dismissDialog runs.
        VdsAgent.onClick(this, view);
        SelectServicesActivity.dismissDialog(item, view);
    }
}
