/*
 * Click handler that reports each click to VdsAgent and then calls
 * PreexamQuestionsActivity.onRemindClick with the clicked view.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class PreexamQuestionsClickListener implements View.OnClickListener {
    private final PreexamQuestionsActivity activity;

    PreexamQuestionsClickListener(PreexamQuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reporting comes first, so VdsAgent sees the click even when the activity callback fails.
        VdsAgent.onClick(this, view);
        activity.onRemindClick(view);
    }
}
