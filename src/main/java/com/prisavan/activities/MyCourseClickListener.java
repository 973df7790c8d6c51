/*
 * Click listener that sends every click on its view to MyCourseActivity.onSelectBuyClick with the
 * tapped view, after first passing the click to VdsAgent.onClick.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class MyCourseClickListener implements View.OnClickListener {
  private final MyCourseActivity activity;

  MyCourseClickListener(MyCourseActivity activity) {
    this.activity = activity;
  }

  @Override
  @Instrumented
  public void onClick(View view) {
    VdsAgent.onClick(this, view);
    activity.onSelectBuyClick(view);
  }
}
