/*
 * Forwards each click to the static MyCourseDetailActivity.onCancelClick, with the CustomDialog
 * captured at construction and the tapped view. VdsAgent.onClick is called first, and no activity
 * reference is kept.
 */
package com.prisavan.activities;

import android.view.View;

import app.advert.CustomDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class MyCourseDetailClickListener implements View.OnClickListener {
  private final CustomDialog dialog;

  MyCourseDetailClickListener(CustomDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  @Instrumented
  public void onClick(View view) {
    VdsAgent.onClick(this, view);
    MyCourseDetailActivity.onCancelClick(dialog, view);
  }
}
