/*
 * Click listener holding only a CustomDialog. Each click is reported to VdsAgent, then the dialog
 * and the clicked view go to the static ConfirmationOrdersActivity.dismissDialog.
 */
package com.prisavan.activities;

import android.view.View;

import app.advert.CustomDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class ConfirmationStaticClick implements View.OnClickListener {
   private final CustomDialog owner;
   ConfirmationStaticClick(CustomDialog owner) {
      this.owner = owner;
   }

   @Override
   @Instrumented
   public void onClick(View view) {
      VdsAgent.onClick(this, view);
      ConfirmationOrdersActivity.dismissDialog(this.owner, view);
   }
}
