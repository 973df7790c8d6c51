/*
 * Item-click handler that passes the captured BottomChooserDialog, plus the adapter view, clicked
 * row, position and row id, to VIPCoursesActivity.onExamChosen.
 */
package com.prisavan.activities;

import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import dialog.BottomChooserDialog;

final class VIPCoursesItemClickListener implements AdapterView.OnItemClickListener {
    private final VIPCoursesActivity activity;
    private final BottomChooserDialog item;

    VIPCoursesItemClickListener(VIPCoursesActivity activity, BottomChooserDialog item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // VdsAgent records the item click first, so it is tracked even if onExamChosen throws.
        VdsAgent.onItemClick(this, adapterView, view, i, l);
        activity.onExamChosen(item, adapterView, view, i, l);
    }
}
