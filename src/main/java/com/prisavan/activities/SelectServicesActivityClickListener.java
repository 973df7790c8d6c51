/*
 * Forwards clicks to SelectServicesActivity.onCouponConfirm along with the CouponDialog supplied
 * at construction.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.advert.CouponDialog;

final class SelectServicesActivityClickListener implements View.OnClickListener {
    private final SelectServicesActivity activity;
    private final CouponDialog item;

    SelectServicesActivityClickListener(SelectServicesActivity activity, CouponDialog item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The click is recorded with VdsAgent first, so tracking does not depend on the coupon
        // callback completing.
        VdsAgent.onClick(this, view);
        activity.onCouponConfirm(item, view);
    }
}
