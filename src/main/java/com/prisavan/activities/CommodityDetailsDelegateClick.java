/*
 * Click listener bound to one CustomDialog. Each click is first reported to VdsAgent, then the
 * dialog and the clicked view go to the static CommodityDetailsActivity.closeDialog.
 */
package com.prisavan.activities;

import android.view.View;

import app.advert.CustomDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CommodityDetailsDelegateClick implements View.OnClickListener {
   private final CustomDialog owner;
   CommodityDetailsDelegateClick(CustomDialog owner) {
      this.owner = owner;
   }

   @Override
   @Instrumented
   public void onClick(View view) {
      VdsAgent.onClick(this, view);
      CommodityDetailsActivity.closeDialog(this.owner, view);
   }
}
