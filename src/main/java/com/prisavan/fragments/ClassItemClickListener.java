/*
 * Adapts ClassFragment's tree click handling to an AdapterView listener: each click is reported to
 * VdsAgent, then all four arguments go unchanged to onTreeItemClick.
 */
package com.prisavan.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Forwards chapter tree clicks to ClassFragment.onTreeItemClick after VdsAgent records them.
 */
final class ClassItemClickListener implements AdapterView.OnItemClickListener {
    private final ClassFragment fragment;

    ClassItemClickListener(ClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // Recording comes before forwarding, so the click is logged even if the fragment's handler
        // throws.
        VdsAgent.onItemClick(this, adapterView, view, i, l);
        fragment.onTreeItemClick(adapterView, view, i, l);
    }
}
