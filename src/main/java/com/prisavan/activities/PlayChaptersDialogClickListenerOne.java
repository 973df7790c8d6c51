/*
 * Click listener tied to one PlayChaptersAndLessonsActivityNew and one Dialog. Each click goes to
 * VdsAgent.onClick and then to the activity's onLoginPopupLogin with that dialog and the view.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class PlayChaptersDialogClickListenerOne implements View.OnClickListener {
  private final PlayChaptersAndLessonsActivityNew activity;

  private final Dialog dialog;

  /**
   * The dialog field is final, so this listener always acts on the dialog given here.
   */
  PlayChaptersDialogClickListenerOne(PlayChaptersAndLessonsActivityNew activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  @Instrumented
  public void onClick(View view) {
    VdsAgent.onClick(this, view);
    activity.onLoginPopupLogin(dialog, view);
  }
}
