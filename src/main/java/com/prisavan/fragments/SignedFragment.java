/*
 * Loads signed agreements one page at a time into a pull-to-refresh XListView. onStart requests
 * the current page, onRefresh goes back to page 1, and onLoadMore moves forward one page before
 * requesting. A reply adds to agreements, or replaces it on page 1, then message 1 refreshes the
 * adapter and the empty text on the handler. The list view's refresh and load-more indicators are
 * stopped on every outcome.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.SignAgreementDetailsActivity;
import com.prisavan.bean.MyAgreement;
import com.prisavan.utils.DateUtils;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已签约: the signed agreements, paged like NotSigneFragment (same endpoint /setting/myAgreement,
 * "state" 1 for signed; "val" → total, pagecount, data); a row opens the signed text.
 */
public class SignedFragment extends BaseFragmentNew implements XListView.XListViewListener {

    private XListView listView;
    private TextView emptyText;
    private final List<MyAgreement> agreements = new ArrayList<>();
    private SignedAdapter adapter;
    /**
     * Starts at 1 and is sent as pageCurrent; each page holds PAGE_SIZE rows.
     */
    private int page = 1;
    private static final int PAGE_SIZE = 10;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.not_signe_fragment_layout, container, false);
        listView = rootView.findViewById(R.id.not_signed_lv);
        emptyText = rootView.findViewById(R.id.no_content_tv);
        // The layout is shared with the unsigned list; this view is hidden here.
        rootView.findViewById(R.id.all_myagreement).setVisibility(View.GONE);
        adapter = new SignedAdapter();
        listView.setAdapter(adapter);
        // Load-more starts enabled; each reply then sets it from pagecount.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and requests whatever page is current; on page 1 the reply replaces
        // the list.
        loadAgreements();
    }

    private void loadAgreements() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("pageCurrent", String.valueOf(page));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        // categoryId is sent only when a course list has been loaded.
        if (App.getInstance().courseList != null) {
            params.put("categoryId", App.getInstance().courseList.getCategoryId() + "");
        }
        params.put("state", "1");
        params.put("market", App.channel);
        // The handlers below do not check the request code.
        request(App.apiBaseUrl + "/setting/myAgreement", params, 65540);
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the reply clear the list before adding rows.
        page = 1;
        loadAgreements();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and the error handler moves it back. Example:
        // on page 2, load-more requests page 3; on error page returns to 2.
        page++;
        loadAgreements();
    }

    /**
     * Stops both indicators whichever gesture started the load; the refresh time is stamped only
     * on success.
     */
    private void stopLoading(boolean success) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (success) {
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void onRequestError(int what) {
        // Never goes below 1.
        if (page > 1) page--;
        stopLoading(false);
    }

    @Override
    protected void onRequestEnd(int what) {
        if (page > 1) page--;
        stopLoading(false);
    }

    @Override
    protected void onResponseJson(JSONObject json, int what) throws Exception {
        // Called before parsing, so the indicators are already stopped if parsing throws.
        stopLoading(true);
        JSONObject val = json.getJSONObject("val");
        // Load-more stays on only while page is below pagecount. A missing pagecount reads as 0
        // and turns it off. Example: pagecount 3 and page 3 turns it off.
        listView.setPullLoadEnable(page < val.optInt("pagecount"));
        if (page == 1) {
            agreements.clear();
        }
        JSONArray data = val.optJSONArray("data");
        // A missing data array adds nothing but still refreshes the view, so the empty text can
        // appear.
        for (int i = 0; data != null && i < data.length(); i++) {
            agreements.add(new Gson().fromJson(data.optJSONObject(i).toString(), MyAgreement.class));
        }
        // View updates are left to onMessageReceived on the handler rather than done here.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        if (msg.what == 1) {
            adapter.notifyDataSetChanged();
            // The empty text shows only when no agreement has been loaded at all.
            emptyText.setVisibility(agreements.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The agreement row NotSigneFragment uses; a tap opens the signed copy.
     */
    private class SignedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return agreements.size();
        }

        @Override
        public Object getItem(int position) {
            return agreements.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.not_signe_fragment_adapter_item, parent, false);
            }
            MyAgreement agreement = agreements.get(position);
            ((TextView) convertView.findViewById(R.id.agreement_title_tv)).setText(agreement.getCoursename() + agreement.getCoursetype());
            // The listener is attached to the inner row layout on each bind, and it reads the
            // agreement at tap time from the captured position.
            convertView.findViewById(R.id.not_signe_rl).setOnClickListener(v -> {
                VdsAgent.onClick(this, v);
                startActivity(new Intent(context, SignAgreementDetailsActivity.class)
                        .putExtra("myAgreement", agreements.get(position)));
            });
            return convertView;
        }
    }
}
