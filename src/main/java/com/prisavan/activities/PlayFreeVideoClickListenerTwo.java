/*
 * Forwards each click on its view to PlayFreeVideoActivity.onActionClick, after VdsAgent.onClick.
 * It holds only the activity passed to the constructor.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class PlayFreeVideoClickListenerTwo implements View.OnClickListener {
  private final PlayFreeVideoActivity activity;

  PlayFreeVideoClickListenerTwo(PlayFreeVideoActivity activity) {
    this.activity = activity;
  }

  @Override
  @Instrumented
  public void onClick(View view) {
    VdsAgent.onClick(this, view);
    activity.onActionClick(view);
  }
}
