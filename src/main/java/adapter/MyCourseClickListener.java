/*
 * Forwards a tap on a course row to the holder's openCourseDetail, after first reporting the click
 * to the GrowingIO SDK's VdsAgent.
 */
package adapter;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class MyCourseClickListener implements View.OnClickListener{

  private final MyCourseAdapter.MyCourseViewHolder holder;

  MyCourseClickListener(MyCourseAdapter.MyCourseViewHolder holder){
    this.holder = holder;
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    holder.openCourseDetail(v);
  }
}
