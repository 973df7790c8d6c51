/*
 * Click handler that reports the click to VdsAgent and then calls
 * RegistrationAgreementActivity.onBackClick with the clicked view.
 */
package com.prisavan.activities;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class RegistrationAgreementClickListener implements View.OnClickListener {
    private final RegistrationAgreementActivity activity;

    RegistrationAgreementClickListener(RegistrationAgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Tracking runs first, before onBackClick acts on the activity.
        VdsAgent.onClick(this, view);
        activity.onBackClick(view);
    }
}
