/*
 * Routes clicks to the static VIPCoursesActivity.dismissDialog, holding only the
 * BottomChooserDialog and no activity.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import dialog.BottomChooserDialog;

final class VIPCoursesClickListener implements View.OnClickListener {
    private final BottomChooserDialog item;

    VIPCoursesClickListener(BottomChooserDialog item) {
        this.item = item;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Tracking through VdsAgent runs before the dismiss call.
        VdsAgent.onClick(this, view);
        VIPCoursesActivity.dismissDialog(item, view);
    }
}
