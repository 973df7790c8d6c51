/*
 * Binds one course, its chapter list and a CustomDialog when it is built. On click it calls
 * VdsAgent.onClick, then passes all three plus the tapped view to
 * MyCourseDetailActivity.onRenewClick.
 */
package com.prisavan.activities;

import android.view.View;

import app.advert.CustomDialog;
import com.prisavan.bean.MyCourseDetail;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

final class MyCourseDetailItemClickListener implements View.OnClickListener {
  private final MyCourseDetailActivity activity;

  private final MyCourseDetail course;

  /**
   * Raw List, passed through unchanged; its element type is whatever onRenewClick expects.
   */
  private final List chapters;

  private final CustomDialog handler;

  MyCourseDetailItemClickListener(MyCourseDetailActivity activity, MyCourseDetail course,
      List chapters, CustomDialog handler) {
    this.activity = activity;
    this.course = course;
    this.chapters = chapters;
    this.handler = handler;
  }

  @Override
  @Instrumented
  public void onClick(View view) {
    VdsAgent.onClick(this, view);
    activity.onRenewClick(course, chapters, handler, view);
  }
}
