/*
 * Click listener holding one ImageView. After reporting each click to VdsAgent, it passes that
 * ImageView and the clicked view to the static ConfirmationOrdersActivity.toggleSelected.
 */
package com.prisavan.activities;

import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class ConfirmationImageClick implements View.OnClickListener {
   private final ImageView imageView;
   ConfirmationImageClick(ImageView imageView) {
      this.imageView = imageView;
   }

   @Override
   @Instrumented
   public void onClick(View view) {
      VdsAgent.onClick(this, view);
      ConfirmationOrdersActivity.toggleSelected(this.imageView, view);
   }
}
