/*
 * Item-click handler that hands the adapter view, clicked row, position and row id to
 * TopicOfThePastYearsActivity.onExamItemClick unchanged.
 */
package com.prisavan.activities;

import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class TopicOfThePastYearsItemClickListener implements AdapterView.OnItemClickListener {
    private final TopicOfThePastYearsActivity activity;

    TopicOfThePastYearsItemClickListener(TopicOfThePastYearsActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // VdsAgent records the item click first, so it is tracked even if onExamItemClick throws.
        VdsAgent.onItemClick(this, adapterView, view, i, l);
        activity.onExamItemClick(adapterView, view, i, l);
    }
}
