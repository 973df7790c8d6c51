/*
 * Relays item clicks from a list to the fragment's onVideoItemClick, reporting each one to
 * VdsAgent first.
 */
package com.prisavan.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Forwards free-video list clicks to FreeCatalogFragment.onVideoItemClick after VdsAgent records
 * them.
 */
final class VideoItemClickListener implements AdapterView.OnItemClickListener {
    private final FreeCatalogFragment fragment;

    VideoItemClickListener(FreeCatalogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // The click is recorded before it is forwarded, so it is logged even if the fragment's
        // handler throws.
        VdsAgent.onItemClick(this, adapterView, view, i, l);
        fragment.onVideoItemClick(adapterView, view, i, l);
    }
}
