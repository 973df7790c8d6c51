/*
 * Shows the user's orders with state "0" in a pull-to-refresh XListView, 15 per page, from
 * /order/myOrderList. Page 1 is loaded in onActivityCreated. Pull-down resets page and pull-up
 * advances it, and either failure callback steps it back. Each reply's top-level pagecount and
 * data fill the shared orders list, and message 1 hands that list to the OrderAdapter.
 * onActivityResult can also restart the list when a started screen returns.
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

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Order;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import adapter.OrderAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待付款Fragment(state=0)
 */
public class PaymentToBeMadeFragment extends BaseFragmentNew implements XListView.XListViewListener {

    private XListView listView;
    private OrderAdapter adapter;
    /**
     * 页码
     */
    private int page = 1;
    /**
     * 每页记录数
     */
    private int pageSize = 15;
    /**
     * Sent as the "state" field; this fragment only asks for state "0" orders.
     */
    private String state = "0";
    ArrayList<Order> orders = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.payment_to_be_made_fragment_layout,container,false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadOrders();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 40055 asks for a reload, which starts again from page 1.
        if (resultCode == 40055) {//重新加载订单数据
            page = 1;
            loadOrders();
        }
    }

    private void initViews(View rootView) {
        listView=rootView.findViewById(R.id.payment_to_bemade_lv);
        listView.setEmptyView(rootView.findViewById(R.id.no_data));
        adapter=new OrderAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    private void loadOrders() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("pagesize", String.valueOf(pageSize));
        // A zero or negative page becomes 1 before it goes into the request.
        if (page <= 0) {
            page = 1;
        }
        params.put("categoryid", App.getInstance().courseList.getCategoryId() + "");//分类ID
        params.put("pagecurrent", String.valueOf(page));
        params.put("state", state);
        // Tag 1 is matched in onResponseJson before the reply is read.
        request(App.apiBaseUrl + "/order/myOrderList", params, 1);
    }

    @Override
    public void onRefresh() {
        LogUtil.debug(simpleName, "我的订单-待付款--下拉刷新开始！");
        // Page 1 makes onResponseJson clear the list before adding the new rows.
        page = 1;
        loadOrders();
    }

    @Override
    public void onLoadMore() {
        LogUtil.debug(simpleName, "我的订单-待付款--上拉加载更多开始！");
        // page moves forward first. For example, 2 becomes 3, and a failed request returns it to 2
        // so the same page is asked for again.
        page += 1;
        loadOrders();
    }

    private void stopLoading(boolean isSuccess) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSuccess){
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void onRequestError(int what) {
        if (page >1){
            page--;
        }
        stopLoading(false);
    }

    @Override
    protected void sendErrorMessage(int what, int status, String url) {
        // Same rollback as onRequestError, on the other failure path; the guard keeps page at 1 or
        // above.
        if (page >1){
            page--;
        }
        stopLoading(false);
    }

    @Override
    protected void onResponseJson(JSONObject json, int what) throws  Exception{
        stopLoading(true);
        if (what == 1) {
            int pageCount = json.optInt("pagecount");
            // With pagecount 2, page 1 keeps load-more on and page 2 turns it off; a missing
            // pagecount reads as 0 and turns it off.
            if (page >= 1 && page < pageCount){
                listView.setPullLoadEnable(true);
            }else{
                listView.setPullLoadEnable(false);
            }
            JSONArray data = json.optJSONArray("data");
            if (data != null && data.length() > 0) {
                int length = data.length();
                // Only page 1 replaces the rows; later pages are appended.
                if (1 == page) {
                    orders.clear();
                }
                for (int i = 0; i < length; i++) {
                    Order order = new Gson().fromJson(data.optJSONObject(i).toString(), Order.class);
                    orders.add(order);
                }
            }else {
                // A missing or empty data array clears the list on any page, so the empty view
                // appears.
                orders.clear();
            }
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 1:
                // The no_data empty view handles an empty list, so only the adapter is updated.
                adapter.updateOrders(orders);
                break;
        }
    }
}
