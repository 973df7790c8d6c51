/*
 * Passes clicks to the static SelectServicesActivity.toggleSelected with the ImageView captured at
 * construction.
 */
package com.prisavan.activities;

import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class SelectServicesImageClickListener implements View.OnClickListener {
    private final ImageView image;

    SelectServicesImageClickListener(ImageView image) {
        this.image = image;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The captured image and the clicked view are passed separately and need not be the same
        // view.
        SelectServicesActivity.toggleSelected(image, view);
    }
}
