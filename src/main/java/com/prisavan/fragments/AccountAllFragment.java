/*
 * Shows an account detail list in an XListView that supports pull-to-refresh and load-more, inside
 * AccountDetailActivity. The rows come from the activity's items through an AccountListAdapter
 * created with type 1. A refresh gesture goes to the activity's onRefresh and a load-more gesture
 * goes to its initFields. onDataLoaded has to be called when loading ends, to stop the header and
 * footer indicators. Lifecycle changes are forwarded to VdsAgent.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.R;
import com.prisavan.activities.AccountDetailActivity;
import com.prisavan.utils.DateUtils;
import com.prisavan.view.xlist.XListView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class AccountAllFragment extends Fragment implements XListView.XListViewListener {
    private AccountDetailActivity activity;
    public AccountAdapters.AccountListAdapter adapter;
    private View rootView;
    public XListView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the host to be AccountDetailActivity, whose items and loading methods
        // are used below.
        activity = (AccountDetailActivity) getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_account, null);
        initListView();
        return rootView;
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.id_list_view);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        // The adapter survives view recreation, so a rebuilt view reuses the same adapter over the
        // activity's items.
        if (adapter == null) {
            adapter = new AccountAdapters.AccountListAdapter(getActivity(), activity.items, 1);
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Turns pull-up loading back on before the activity reloads from the start.
        listView.setPullLoadEnable(true);
        activity.onRefresh();
    }

    @Override
    public void onLoadMore() {
        activity.initFields();
    }

    /**
     * Stops both indicators whichever one was running; only a refresh updates the displayed
     * refresh time, in yyyy-MM-dd HH:mm:ss format.
     */
    public void onDataLoaded(boolean refresh) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (refresh) {
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * GrowingIO Analytics
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
