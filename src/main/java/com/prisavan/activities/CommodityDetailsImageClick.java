/*
 * Click listener bound to one ImageView. Each click is reported to VdsAgent, then that ImageView
 * and the clicked view are passed to the static CommodityDetailsActivity.toggleSelected.
 */
package com.prisavan.activities;

import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CommodityDetailsImageClick implements View.OnClickListener {
   private final ImageView imageView;
   CommodityDetailsImageClick(ImageView imageView) {
      this.imageView = imageView;
   }

   @Override
   @Instrumented
   public void onClick(View view) {
      VdsAgent.onClick(this, view);
      CommodityDetailsActivity.toggleSelected(this.imageView, view);
   }
}
