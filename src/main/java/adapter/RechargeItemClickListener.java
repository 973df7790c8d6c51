/*
 * Keeps the adapter and the row position fixed at bind time. On a tap it reports the click to the
 * GrowingIO SDK's VdsAgent, then calls the adapter's dispatchClick with that position.
 */
package adapter;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class RechargeItemClickListener implements View.OnClickListener{

  private final RechargeAdapter adapter;
  private final int position;

  RechargeItemClickListener(RechargeAdapter adapter, int position){
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    adapter.dispatchClick(position, v);
  }
}
