/*
 * Forwards item taps from a FreeAuditionAdapter to ModuleHomeFragment1.onFreeTermClick with the
 * view and position, and leaves long presses to the interface's default method.
 */
package com.prisavan.fragments.module;

import android.view.View;

import adapter.FreeAuditionAdapter;

final class ModuleHomeFragmentItemListener implements FreeAuditionAdapter.OnChildClickListener {

    private final ModuleHomeFragment1 fragment;

    ModuleHomeFragmentItemListener(ModuleHomeFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChildClick(View view, int position) {
        fragment.onFreeTermClick(view, position);
    }

    @Override
    public void onChildLongClick(View view, int position) {
        FreeAuditionAdapter.OnChildClickListener.super.onChildLongClick(view, position);
    }

}
