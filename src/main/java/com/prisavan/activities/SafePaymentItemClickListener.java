/*
 * Forwards clicks to SafePaymentActivity.onCustomDialogConfirm together with the CustomDialog
 * captured at construction.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.advert.CustomDialog;

final class SafePaymentItemClickListener implements View.OnClickListener {
    private final SafePaymentActivity activity;
    private final CustomDialog item;

    SafePaymentItemClickListener(SafePaymentActivity activity, CustomDialog item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The click is recorded with VdsAgent before the confirm callback, so it is tracked even
        // if that callback throws.
        VdsAgent.onClick(this, view);
        activity.onCustomDialogConfirm(item, view);
    }
}
