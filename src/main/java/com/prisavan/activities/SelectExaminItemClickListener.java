/*
 * Item-click handler that passes the captured ExamEntry and names array, plus the adapter view,
 * clicked row, position and row id, to SelectExaminActivity.onExamSelected.
 */
package com.prisavan.activities;

import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import adapter.ExamEntry;

final class SelectExaminItemClickListener implements AdapterView.OnItemClickListener {
    private final SelectExaminActivity activity;
    private final ExamEntry item;
    /**
     * Stored as the array reference given to the constructor.
     */
    private final String[] names;

    SelectExaminItemClickListener(SelectExaminActivity activity, ExamEntry item, String[] names) {
        this.activity = activity;
        this.item = item;
        this.names = names;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // VdsAgent records the item click before the activity handles the selection, so tracking
        // runs even if that handler fails.
        VdsAgent.onItemClick(this, adapterView, view, i, l);
        activity.onExamSelected(item, names, adapterView, view, i, l);
    }
}
