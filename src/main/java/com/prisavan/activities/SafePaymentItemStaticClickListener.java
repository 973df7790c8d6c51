/*
 * Routes clicks to the static SafePaymentActivity.onCustomDialogCancel, so only the CustomDialog
 * is held and no activity reference.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.advert.CustomDialog;

final class SafePaymentItemStaticClickListener implements View.OnClickListener {
    private final CustomDialog item;

    SafePaymentItemStaticClickListener(CustomDialog item) {
        this.item = item;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Tracking through VdsAgent happens before the cancel call.
        VdsAgent.onClick(this, view);
        SafePaymentActivity.onCustomDialogCancel(item, view);
    }
}
