/*
 * Click handler that records each click with VdsAgent, then passes the clicked view to
 * PreexamQuestionsActivity.onBuyClick.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class PreexamQuestionsClickListenerB implements View.OnClickListener {
    private final PreexamQuestionsActivity activity;

    PreexamQuestionsClickListenerB(PreexamQuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Recording first means the click is counted even if the purchase callback throws.
        VdsAgent.onClick(this, view);
        activity.onBuyClick(view);
    }
}
