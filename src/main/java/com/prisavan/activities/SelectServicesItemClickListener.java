/*
 * Forwards clicks to SelectServicesActivity.onAttentionGoClick together with the CustomDialog
 * captured at construction.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.advert.CustomDialog;

final class SelectServicesItemClickListener implements View.OnClickListener {
    private final SelectServicesActivity activity;
    private final CustomDialog item;

    SelectServicesItemClickListener(SelectServicesActivity activity, CustomDialog item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // VdsAgent records the click before the activity callback, so it is tracked even if that
        // callback throws.
        VdsAgent.onClick(this, view);
        activity.onAttentionGoClick(item, view);
    }
}
