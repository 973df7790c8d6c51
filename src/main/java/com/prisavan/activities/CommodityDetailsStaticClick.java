/*
 * Click listener holding one CustomDialog and no activity reference. Each click goes to VdsAgent,
 * then the static CommodityDetailsActivity.dismissDialog receives the dialog and the clicked view.
 */
package com.prisavan.activities;

import android.view.View;

import app.advert.CustomDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CommodityDetailsStaticClick implements View.OnClickListener {
   private final CustomDialog owner;
   CommodityDetailsStaticClick(CustomDialog owner) {
      this.owner = owner;
   }

   @Override
   @Instrumented
   public void onClick(View view) {
      VdsAgent.onClick(this, view);
      CommodityDetailsActivity.dismissDialog(this.owner, view);
   }
}
