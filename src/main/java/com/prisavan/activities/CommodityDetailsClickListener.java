/*
 * Forwards clicks to CommodityDetailsActivity.onHeadmasterConfirm together with the CustomDialog
 * fixed at construction.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.advert.CustomDialog;

final class CommodityDetailsClickListener implements View.OnClickListener {
    private final CommodityDetailsActivity activity;
    private final CustomDialog item;

    CommodityDetailsClickListener(CommodityDetailsActivity activity, CustomDialog item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // VdsAgent records the click first, so it is logged before the activity callback runs,
        // even if that callback throws.
        VdsAgent.onClick(this, view);
        activity.onHeadmasterConfirm(item, view);
    }
}
