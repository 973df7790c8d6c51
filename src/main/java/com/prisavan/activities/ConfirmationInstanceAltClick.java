/*
 * Click listener that captures a ConfirmationOrdersActivity and a CouponDialog. Each click is
 * reported to VdsAgent, then forwarded with the dialog and the clicked view to onCouponConfirm on
 * that activity.
 */
package com.prisavan.activities;

import android.view.View;

import app.advert.CouponDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class ConfirmationInstanceAltClick implements View.OnClickListener {
   private final ConfirmationOrdersActivity activity;
   private final CouponDialog owner;
   ConfirmationInstanceAltClick(ConfirmationOrdersActivity activity, CouponDialog owner) {
      this.activity = activity;
      this.owner = owner;
   }

   @Override
   @Instrumented
   public void onClick(View view) {
      VdsAgent.onClick(this, view);
      this.activity.onCouponConfirm(this.owner, view);
   }
}
