/*
 * Click listener that captures a ConfirmationOrdersActivity and a CustomDialog. Each click is
 * reported to VdsAgent before openHomeFragment is called on that activity with the dialog and the
 * clicked view.
 */
package com.prisavan.activities;

import android.view.View;

import app.advert.CustomDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class ConfirmationInstanceClick implements View.OnClickListener {
   private final ConfirmationOrdersActivity activity;
   private final CustomDialog owner;
   ConfirmationInstanceClick(ConfirmationOrdersActivity activity, CustomDialog owner) {
      this.activity = activity;
      this.owner = owner;
   }

   @Override
   @Instrumented
   public void onClick(View view) {
      VdsAgent.onClick(this, view);
      this.activity.openHomeFragment(this.owner, view);
   }
}
