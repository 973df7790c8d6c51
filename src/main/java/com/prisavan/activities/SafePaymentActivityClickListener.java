/*
 * Forwards clicks to SafePaymentActivity.onCouponConfirm along with the CouponDialog supplied at
 * construction.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.advert.CouponDialog;

final class SafePaymentActivityClickListener implements View.OnClickListener {
    private final SafePaymentActivity activity;
    private final CouponDialog item;

    SafePaymentActivityClickListener(SafePaymentActivity activity, CouponDialog item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // VdsAgent records the click before the coupon callback runs, so tracking does not depend
        // on that callback finishing.
        VdsAgent.onClick(this, view);
        activity.onCouponConfirm(item, view);
    }
}
