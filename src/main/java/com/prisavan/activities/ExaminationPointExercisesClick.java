/*
 * Click listener bound to one ExaminationPointExercisesActivity. Each click is reported to
 * VdsAgent, then the clicked view is passed to that activity's startPractice method.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class ExaminationPointExercisesClick implements View.OnClickListener {
   private final ExaminationPointExercisesActivity activity;
   ExaminationPointExercisesClick(ExaminationPointExercisesActivity activity) {
      this.activity = activity;
   }

   @Override
   @Instrumented
   public void onClick(View view) {
      VdsAgent.onClick(this, view);
      this.activity.startPractice(view);
   }
}
