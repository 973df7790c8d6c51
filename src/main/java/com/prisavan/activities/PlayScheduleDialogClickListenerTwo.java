/*
 * Click listener tied to one PlayCourseScheduleActivityNew and one Dialog. Each click goes to
 * VdsAgent.onClick and then to the activity's onEvaluateSubmit with that dialog and the view.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class PlayScheduleDialogClickListenerTwo implements View.OnClickListener {
  private final PlayCourseScheduleActivityNew activity;

  private final Dialog dialog;

  /**
   * The dialog field is final, so this listener always acts on the dialog given here.
   */
  PlayScheduleDialogClickListenerTwo(PlayCourseScheduleActivityNew activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  @Instrumented
  public void onClick(View view) {
    VdsAgent.onClick(this, view);
    activity.onEvaluateSubmit(dialog, view);
  }
}
