/*
 * Forwards a tap on a course detail row to its view holder's handleClick, after first passing the
 * click to the GrowingIO SDK's VdsAgent.
 */
package adapter;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CourseDetailClickListener implements View.OnClickListener{

  private final CourseDetailAdapter.CourseDetailViewHolder holder;

  CourseDetailClickListener(CourseDetailAdapter.CourseDetailViewHolder holder){
    this.holder = holder;
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    holder.handleClick(v);
  }
}
