/*
 * Click handler that records each click with VdsAgent and then hands the clicked view to
 * PreexamQuestionsActivity.onKnowClick.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class PreexamQuestionsClickListenerA implements View.OnClickListener {
    private final PreexamQuestionsActivity activity;

    PreexamQuestionsClickListenerA(PreexamQuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The order matters for tracking: the click is recorded before the activity reacts to it.
        VdsAgent.onClick(this, view);
        activity.onKnowClick(view);
    }
}
