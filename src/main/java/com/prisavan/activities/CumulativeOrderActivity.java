/*
 * Runs a paged list screen whose title, request path, adapter and row binding are overridable
 * hooks, with orders as the default. onCreate builds the XListView around the hook's adapter and
 * loads page 1. onRefresh and onLoadMore set pageIndex before calling the same load.
 * handleJsonResponse ends the indicators, decides from "pagecount" whether load-more stays on, and
 * passes the "jsonArray" rows to bind.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.FanliOrder;
import com.prisavan.utils.DateUtils;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.FanliOrderAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 累计订单 of the promotion centre: the orders made through the user's invitations (buyer,
 * goods, amount, commission or refund), 10 a page.
 * Endpoint: no sibling lists them (PromotionCenterActivity's /fanli/datacount gives only the
 * count), so this asks /fanli/getOrderList (uid, sessionid, pageIndex, pageSize) → "pagecount",
 * "jsonArray" [nickname, title, realPrice, fanli], the shape FanliOrderAdapter shows.
 */
public class CumulativeOrderActivity extends BaseActivity implements XListView.XListViewListener {

    protected static final int PAGE_SIZE = 10;
    protected XListView listView;
    protected int pageIndex = 1;
    private final List<FanliOrder.JsonArrayBean> orders = new ArrayList<>();
    private FanliOrderAdapter orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cumulative_list);
        ((TextView) findViewById(R.id.tetle_tv)).setText(title());
        listView = findViewById(R.id.cumulative_xlv);
        listView.setEmptyView(findViewById(R.id.no_data));
        // createAdapter runs here inside onCreate, so a subclass's adapter exists before the first
        // response reaches bind.
        listView.setAdapter(createAdapter());
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        load(true);
    }

    protected String title() {
        return "累计订单";
    }

    protected String path() {
        return "/fanli/getOrderList";
    }

    protected BaseAdapter createAdapter() {
        orderAdapter = new FanliOrderAdapter(context);
        return orderAdapter;
    }

    /**
     * Page 1 replaces the rows, later pages are appended.
     */
    protected void bind(JSONArray rows, boolean first) {
        if (first) orders.clear();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            // Each row is parsed by Gson into FanliOrder.JsonArrayBean, and orderAdapter receives
            // the same list every time.
            orders.add(new Gson().fromJson(rows.optJSONObject(i).toString(), FanliOrder.JsonArrayBean.class));
        }
        orderAdapter.updateOrders(orders);
    }

    private void load(boolean progress) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("pageSize", String.valueOf(PAGE_SIZE));
        // Every request uses code 1. Only the first load from onCreate passes progress as true.
        requestData(App.apiBaseUrl + path(), map, 1, progress, true);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        load(false);
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        load(false);
    }

    /**
     * Stops both indicators because either may be running. The refresh time is updated only after
     * a success.
     */
    private void stopLoading(boolean success) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (success) {
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject json, int requestCode) {
        stopLoading(true);
        // With pagecount 3, page 2 leaves load-more on and page 3 turns it off. A missing
        // pagecount reads as 0 and turns it off.
        listView.setPullLoadEnable(pageIndex < json.optInt("pagecount"));
        bind(json.optJSONArray("jsonArray"), pageIndex == 1);
    }

    @Override
    protected void onRequestError(int requestCode) {
        // Undoes onLoadMore's step so the next pull asks for the same page again. Page 1 is never
        // lowered.
        if (pageIndex > 1) pageIndex--;
        stopLoading(false);
    }

    @Override
    protected void onErrorCode(int requestCode) {
        onRequestError(requestCode);
    }
}
