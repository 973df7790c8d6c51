/*
 * Click listener that captures an activity and a CustomDialog. On each click it reports to
 * VdsAgent first, then calls onHomeConfirm on that activity instance with the dialog and the
 * clicked view.
 */
package com.prisavan.activities;

import android.view.View;

import app.advert.CustomDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CommodityDetailsInstanceClick implements View.OnClickListener {
   private final CommodityDetailsActivity activity;
   private final CustomDialog owner;
   CommodityDetailsInstanceClick(CommodityDetailsActivity activity, CustomDialog owner) {
      this.activity = activity;
      this.owner = owner;
   }

   @Override
   @Instrumented
   public void onClick(View view) {
      VdsAgent.onClick(this, view);
      this.activity.onHomeConfirm(this.owner, view);
   }
}
