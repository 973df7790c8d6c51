/*
 * List-item click listener for a HotPaperActivity. Every item click is reported to VdsAgent with
 * its parent, view, position and id, then the same four arguments go to onPaperItemClick.
 */
package com.prisavan.activities;

import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class HotPaperItemClick implements AdapterView.OnItemClickListener {
   private final HotPaperActivity activity;
   HotPaperItemClick(HotPaperActivity activity) {
      this.activity = activity;
   }

   @Override
   @Instrumented
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      VdsAgent.onItemClick(this, parent, view, position, id);
      this.activity.onPaperItemClick(parent, view, position, id);
   }
}
